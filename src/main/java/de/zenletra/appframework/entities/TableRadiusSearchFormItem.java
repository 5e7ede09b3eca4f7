/*
 * Holds the setup of an address search with a radius slider, along with the text value the form
 * stores for it. The value goes in through setViewContent and comes out unchanged from
 * getDefaultViewContent. It shares its field with the default text, so a restored draft shows the
 * saved value as the default. Slider bounds, regex and actions are held here and not checked by
 * this class.
 */
package de.zenletra.appframework.entities;

import de.zenletra.appframework.actions.Action;

/**
 * Address search with a radius slider; its value is "lat;lng;radius;address".
 */
public class TableRadiusSearchFormItem extends FormItemEntity implements FormItemInterface {

	private String mDefaultText = "";
	private String mPlaceholderText = "";
	private Action mAction;
	private Action mEndEditingAction;
	/**
	 * The slider range is 0 to 100 unless the setters change it.
	 */
	private int mSliderMinimumValue = 0;
	private int mSliderMaximumValue = 100;
	/**
	 * Starts at -1, outside the default 0 to 100 range, until a default is set.
	 */
	private int mDefaultSliderValue = -1;
	/**
	 * Null until set, while the error message defaults to an empty string.
	 */
	private String mRegexAndroid;
	private String mRegexErrorMessage = "";

	public String getDefaultText() {
		return mDefaultText;
	}

	public void setDefaultText(String pDefaultText) {
		mDefaultText = pDefaultText;
	}

	public String getPlaceholderText() {
		return mPlaceholderText;
	}

	public void setPlaceholderText(String pPlaceholderText) {
		mPlaceholderText = pPlaceholderText;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action pAction) {
		mAction = pAction;
	}

	public Action getEndEditingAction() {
		return mEndEditingAction;
	}

	public void setEndEditingAction(Action pEndEditingAction) {
		mEndEditingAction = pEndEditingAction;
	}

	public int getSliderMinimumValue() {
		return mSliderMinimumValue;
	}

	public void setSliderMinimumValue(int pSliderMinimumValue) {
		mSliderMinimumValue = pSliderMinimumValue;
	}

	public int getSliderMaximumValue() {
		return mSliderMaximumValue;
	}

	public void setSliderMaximumValue(int pSliderMaximumValue) {
		mSliderMaximumValue = pSliderMaximumValue;
	}

	public int getDefaultSliderValue() {
		return mDefaultSliderValue;
	}

	public void setDefaultSliderValue(int pDefaultSliderValue) {
		mDefaultSliderValue = pDefaultSliderValue;
	}

	public String getRegexAndroid() {
		return mRegexAndroid;
	}

	public void setRegexAndroid(String pRegexAndroid) {
		mRegexAndroid = pRegexAndroid;
	}

	public String getRegexErrorMessage() {
		return mRegexErrorMessage;
	}

	public void setRegexErrorMessage(String pRegexErrorMessage) {
		mRegexErrorMessage = pRegexErrorMessage;
	}

	@Override
	public void setViewContent(Object viewContent) {
		// String.valueOf turns a null value into the text "null" rather than clearing the field.
		mDefaultText = String.valueOf(viewContent);
	}

	@Override
	public Object getDefaultViewContent() {
		return mDefaultText;
	}

	@Override
	public String getViewElementUniqueName() {
		// The name uses a fixed prefix instead of a title, e.g. group 2, item 3 gives
		// "radiusSearch23".
		return "radiusSearch" + mGroupIndex + mItemIndex;
	}

	@Override
	public Class<?> getViewElementClass() {
		return String.class;
	}
}
