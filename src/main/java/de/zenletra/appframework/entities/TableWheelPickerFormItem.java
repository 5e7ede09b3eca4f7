/*
 * Holds the choices of a picker, the index chosen by default, a placeholder index, a required flag
 * and its error message. The current choice is read and written as an Integer index through the
 * form item methods.
 */
package de.zenletra.appframework.entities;

import de.zenletra.appframework.Constants;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Drop-down choice of a form; its value is the index of the chosen element. A required item fails
 * while the placeholder element is chosen.
 */
public class TableWheelPickerFormItem extends FormItemEntity implements FormItemInterface {

	/**
	 * setElements replaces this list rather than filling it.
	 */
	private ArrayList<String> mElements = new ArrayList<>();
	private int mDefaultElementId = 0;
	/**
	 * -1 matches no index of the list.
	 */
	private int mPlaceholderElementId = -1;
	private boolean mIsRequired = false;
	private String mErrorMessage = "";

	public ArrayList<String> getElements() {
		return mElements;
	}

	public void setElements(JSONArray pElements) {
		mElements = new ArrayList<>();
		// Builds a new list in array order. Each entry goes through optString, so the number 3
		// becomes "3".
		for (int i = 0; i < pElements.length(); i++) {
			mElements.add(pElements.optString(i));
		}
	}

	public int getDefaultElementId() {
		return mDefaultElementId;
	}

	public void setDefaultElementId(int pDefaultElementId) {
		mDefaultElementId = pDefaultElementId;
	}

	public int getPlaceholderElementId() {
		return mPlaceholderElementId;
	}

	public void setPlaceholderElementId(int pPlaceholderElementId) {
		mPlaceholderElementId = pPlaceholderElementId;
	}

	public boolean isRequired() {
		return mIsRequired;
	}

	public void setIsRequired(boolean pIsRequired) {
		mIsRequired = pIsRequired;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String pErrorMessage) {
		mErrorMessage = pErrorMessage;
	}

	@Override
	public void setViewContent(Object viewContent) {
		// Expects something whose text is a whole number: Integer 2 or "2" both give 2, while text
		// such as "two" makes parseInt throw NumberFormatException. The result replaces the
		// default choice.
		mDefaultElementId = Integer.parseInt(String.valueOf(viewContent));
	}

	@Override
	public Object getDefaultViewContent() {
		return mDefaultElementId;
	}

	@Override
	public String getViewElementUniqueName() {
		// Uses a fixed prefix instead of a title: group 1, item 0 gives the prefix followed by
		// "10".
		return Constants.FORM_NAME_WHEEL_PICKER + mGroupIndex + mItemIndex;
	}

	@Override
	public Class<?> getViewElementClass() {
		return Integer.class;
	}
}
