/*
 * Holds a form switch's title, its on/off value and two target positions. The form reads and
 * writes the value as a Boolean through setViewContent and getDefaultViewContent, so the stored
 * default is also the current value.
 */
package de.zenletra.appframework.entities;

/**
 * On/off switch of a form. Switched on it shows the active target item and hides the inactive
 * one, switched off the other way round (-1 = no target).
 */
public class TableSwitchFormItem extends FormItemEntity implements FormItemInterface {

	private String mTitle = "";
	private boolean mDefaultValue = false;
	/**
	 * Each target is a group index plus an item index, and both stay -1 until they are set.
	 */
	private int mActiveTargetGroupIndex = -1;
	private int mActiveTargetItemIndex = -1;
	private int mInactiveTargetGroupIndex = -1;
	private int mInactiveTargetItemIndex = -1;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public boolean getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(boolean pDefaultValue) {
		mDefaultValue = pDefaultValue;
	}

	public int getActiveTargetGroupIndex() {
		return mActiveTargetGroupIndex;
	}

	public void setActiveTargetGroupIndex(int pActiveTargetGroupIndex) {
		mActiveTargetGroupIndex = pActiveTargetGroupIndex;
	}

	public int getActiveTargetItemIndex() {
		return mActiveTargetItemIndex;
	}

	public void setActiveTargetItemIndex(int pActiveTargetItemIndex) {
		mActiveTargetItemIndex = pActiveTargetItemIndex;
	}

	public int getInactiveTargetGroupIndex() {
		return mInactiveTargetGroupIndex;
	}

	public void setInactiveTargetGroupIndex(int pInactiveTargetGroupIndex) {
		mInactiveTargetGroupIndex = pInactiveTargetGroupIndex;
	}

	public int getInactiveTargetItemIndex() {
		return mInactiveTargetItemIndex;
	}

	public void setInactiveTargetItemIndex(int pInactiveTargetItemIndex) {
		mInactiveTargetItemIndex = pInactiveTargetItemIndex;
	}

	@Override
	public void setViewContent(Object viewContent) {
		// The object is first turned into text, and only "true" in any letter case gives true;
		// null, "1" or "yes" give false. The result replaces mDefaultValue, so
		// getDefaultViewContent returns it afterwards.
		mDefaultValue = Boolean.parseBoolean(String.valueOf(viewContent));
	}

	@Override
	public Object getDefaultViewContent() {
		return mDefaultValue;
	}

	@Override
	public String getViewElementUniqueName() {
		// Joins the title and both indexes as text: title "Alarm" in group 1, item 2 gives
		// "Alarm12".
		return mTitle + mGroupIndex + mItemIndex;
	}

	@Override
	public Class<?> getViewElementClass() {
		return Boolean.class;
	}
}
