package de.zenletra.appframework.entities;

/**
 * A group item that is part of a form: it knows its place on the page (group and item index), the
 * item it shows or hides (target indexes, -1 = none) and how its value is stored in a draft.
 */
public interface FormItemInterface extends GroupItemInterface {

	void setViewContent(Object viewContent);

	/**
	 * Gives the current value: the page default, or the value last passed to setViewContent.
	 */
	Object getDefaultViewContent();

	/**
	 * The name identifies the item's stored value. Implementations build it from group and item
	 * index so it differs per place.
	 */
	String getViewElementUniqueName();

	Class<?> getViewElementClass();

	int getGroupIndex();

	void setGroupIndex(int groupIndex);

	int getItemIndex();

	void setItemIndex(int itemIndex);

	boolean isVisible();

	void setIsVisible(boolean isVisible);

	int getTargetGroupIndex();

	void setTargetGroupIndex(int targetGroupIndex);

	int getTargetItemIndex();

	void setTargetItemIndex(int targetItemIndex);
}
