/*
 * A form element whose value is kept as text in mDefaultText: setViewContent writes it and
 * getDefaultViewContent reads it back. Its group index, item index, target indexes and visibility
 * live in fields inherited from FormItemEntity. Together with the title, the two indexes form the
 * element's unique name. It reports itself as a form element, not a list item, with no actions and
 * no images.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.Set;

public class TableHiddenFormItem extends FormItemEntity implements
		FormItemInterface {

	private String mDefaultText;
	private String mPlaceholderText;
	private String mTitle;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public String getPlaceholderText() {
		return mPlaceholderText;
	}

	public void setPlaceholderText(String pPlaceholderText) {
		mPlaceholderText = pPlaceholderText;
	}

	public String getDefaultText() {
		return mDefaultText;
	}

	public void setDefaultText(String pDefaultText) {
		mDefaultText = pDefaultText;
	}

	/*
	 * Form item interface methods
	 */
	
	@Override
	public void setViewContent(Object viewContent) {
		// String.valueOf turns any object into text, and a null argument into "null".
		mDefaultText = String.valueOf(viewContent);
	}

	
	@Override
	public Object getDefaultViewContent() {
		return mDefaultText;
	}

	@Override
	public String getViewElementUniqueName() {
		// Concatenates without separators: title "email", group 2, item 3 gives "email23", and a
		// null title gives "null23".
		return mTitle + mGroupIndex + mItemIndex;
	}

	@Override
	public Class<?> getViewElementClass() {
		return String.class;
	}

	@Override
	public int getGroupIndex() {
		return mGroupIndex;
	}

	@Override
	public void setGroupIndex(int pGroupIndex) {
		mGroupIndex = pGroupIndex;
	}

	@Override
	public int getItemIndex() {
		return mItemIndex;
	}

	@Override
	public void setItemIndex(int pItemIndex) {
		mItemIndex = pItemIndex;
	}

	@Override
	public boolean isVisible() {
		return mIsVisible;
	}

	@Override
	public void setIsVisible(boolean pIsVisible) {
		this.mIsVisible = pIsVisible;
	}

	@Override
	public int getTargetGroupIndex() {
		return mTargetGroupIndex;
	}

	@Override
	public void setTargetGroupIndex(int pTargetGroupIndex) {
		mTargetGroupIndex = pTargetGroupIndex;
	}

	@Override
	public int getTargetItemIndex() {
		return mTargetItemIndex;
	}

	@Override
	public void setTargetItemIndex(int pTargetItemIndex) {
		mTargetItemIndex = pTargetItemIndex;
	}

	@Override
	public boolean isListItem() {
		return false;
	}

	@Override
	public boolean isFormElement() {
		return true;
	}
	
	@Override
	public boolean hasActionWhenVisible() {
		return false;
	}

	@Override
	public ArrayList<Action> getGroupItemChildrenActions() {
		// Returns null rather than an empty list, so callers must check before iterating.
		return null;
	}

	@Override
	public Action getGroupItemAction() {
		return null;
	}

	@Override
	public void setViewObject(View pCustomView) {
		mCustomView = pCustomView;
	}

	@Override
	public View getViewObject() {
		return mCustomView;
	}

	@Override
	public Set<String> getImagesFromEntity() {
		// Returns null; Page.extractImagesFromPage skips null sets.
		return null;
	}

}
