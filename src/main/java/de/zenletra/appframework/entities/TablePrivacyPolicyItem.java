/*
 * Holds the label text of the consent check box and tells the group that it is neither a list item
 * nor a form element and has no action.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Item with the analytics consent check box; the text is the check box label.
 */
public class TablePrivacyPolicyItem extends CustomEntity implements GroupItemInterface {
	private String mText = "";

	@Override
	public String toString() {
		// Printing the item gives only its label text.
		return mText;
	}

	public String getText() {
		return mText;
	}

	public void setText(String pText) {
		mText = pText;
	}

	/*
	 * GroupItemInterface interface methods
	 */

	@Override
	public boolean isListItem() {
		return false;
	}

	@Override
	public boolean isFormElement() {
		return false;
	}

	@Override
	public boolean hasActionWhenVisible() {
		return false;
	}

	@Override
	public ArrayList<Action> getGroupItemChildrenActions() {
		return null;
	}

	@Override
	public Action getGroupItemAction() {
		return null;
	}

	@Override
	public void setViewObject(View viewObj) {
		// The view is kept in mCustomView, which is inherited from CustomEntity.
		mCustomView = viewObj;
	}

	@Override
	public View getViewObject() {
		return mCustomView;
	}

	@Override
	public Set<String> getImagesFromEntity() {
		// Returns an empty set rather than null, unlike the FormItemEntity default, so a caller
		// can loop over it without a null check.
		return new HashSet<String>();
	}
}
