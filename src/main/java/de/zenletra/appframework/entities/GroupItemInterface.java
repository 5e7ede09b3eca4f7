package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.Set;

/**
 * An item shown inside a group of a page.
 */
public interface GroupItemInterface {

	/**
	 * True for rows of a list; such items hold no form value.
	 */
	boolean isListItem();

	boolean isFormElement();

	boolean hasActionWhenVisible();

	Action getGroupItemAction();

	/**
	 * One action per child row, in row order, or null when the item has none.
	 */
	ArrayList<Action> getGroupItemChildrenActions();

	void setViewObject(View viewObj);

	View getViewObject();

	/**
	 * @return the image URLs of the item, or null when it has none
	 */
	Set<String> getImagesFromEntity();
}
