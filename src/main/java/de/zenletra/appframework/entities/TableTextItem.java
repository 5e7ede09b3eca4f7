/*
 * Carries an HTML text, a links flag and an optional action for a page item that is neither a list
 * item nor a form element. The page builds a view from the item and stores that view back through
 * setViewObject.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Item with an HTML text; its links open in the app's web view unless clickableLinks is false.
 */
public class TableTextItem extends CustomEntity implements GroupItemInterface {
	private String mText = "";
	private boolean mClickableLinks = true;
	private Action mAction = null;

	@Override
	public String toString() {
		// Prints the text and the flag, e.g. "Hello - true"; the action is left out.
		return mText + " - " + mClickableLinks;
	}

	public String getText() {
		return mText;
	}

	public void setText(String pText) {
		mText = pText;
	}

	public boolean getClickableLinks() {
		return mClickableLinks;
	}

	public void setClickableLinks(boolean pClickableLinks) {
		mClickableLinks = pClickableLinks;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action pAction) {
		mAction = pAction;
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
		// Always false, so a non-null action is bound to a tap on the cell and never to scrolling.
		return false;
	}

	@Override
	public ArrayList<Action> getGroupItemChildrenActions() {
		// Returns null, not an empty list.
		return null;
	}

	@Override
	public Action getGroupItemAction() {
		return mAction;
	}

	@Override
	public void setViewObject(View viewObj) {
		mCustomView = viewObj;
	}

	@Override
	public View getViewObject() {
		return mCustomView;
	}

	@Override
	public Set<String> getImagesFromEntity() {
		// Returns a new empty set on each call, because this item names no images.
		return new HashSet<String>();
	}
}
