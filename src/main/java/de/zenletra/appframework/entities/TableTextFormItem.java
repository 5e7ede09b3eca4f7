/*
 * Keeps a text field's title, its current text, placeholder, validation pattern with its error
 * message, and the action for the end of editing. The text is both the default and the current
 * value, read and written as a String through the form item methods. Its index, visibility and
 * target setters write fields it inherits from FormItemEntity.
 */
package de.zenletra.appframework.entities;

import de.zenletra.appframework.actions.Action;

/**
 * Text input of a form, checked against regexAndroid (null = no check).
 * The index setters are declared again here because EntityManager only looks up setters in the
 * class and its direct superclass: TablePasswordFormItem and TableUsernameFormItem extend this class.
 */
public class TableTextFormItem extends FormItemEntity implements FormItemInterface {

	private String mTitle = "";
	private String mDefaultText = "";
	private String mPlaceholderText = "";
	/**
	 * Unlike the other strings, which start empty, this one starts as null.
	 */
	private String mRegexAndroid;
	private String mRegexErrorMessage = "";
	private Action mEndEditingAction;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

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

	public Action getEndEditingAction() {
		return mEndEditingAction;
	}

	public void setEndEditingAction(Action pEndEditingAction) {
		mEndEditingAction = pEndEditingAction;
	}

	/*
	 * Form item interface methods
	 */

	@Override
	public void setViewContent(Object viewContent) {
		// String.valueOf turns null into the four letters "null" rather than keeping null, and the
		// number 5 into "5". The result replaces the default text.
		mDefaultText = String.valueOf(viewContent);
	}

	@Override
	public Object getDefaultViewContent() {
		return mDefaultText;
	}

	@Override
	public String getViewElementUniqueName() {
		// Title "Name" in group 0, item 4 gives "Name04". The username and password subclasses use
		// the same naming.
		return mTitle + mGroupIndex + mItemIndex;
	}

	@Override
	public Class<?> getViewElementClass() {
		return String.class;
	}

	/**
	 * Each of these setters only stores its argument in the inherited field of the same meaning.
	 */
	@Override
	public void setGroupIndex(int pGroupIndex) {
		mGroupIndex = pGroupIndex;
	}

	@Override
	public void setItemIndex(int pItemIndex) {
		mItemIndex = pItemIndex;
	}

	@Override
	public void setIsVisible(boolean pIsVisible) {
		mIsVisible = pIsVisible;
	}

	@Override
	public void setTargetGroupIndex(int pTargetGroupIndex) {
		mTargetGroupIndex = pTargetGroupIndex;
	}

	@Override
	public void setTargetItemIndex(int pTargetItemIndex) {
		mTargetItemIndex = pTargetItemIndex;
	}
}
