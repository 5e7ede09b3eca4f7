/*
 * Holds a title, a subtitle, an action and a flag that moves the action from a tap to the moment
 * the item becomes visible. The page asks hasActionWhenVisible to choose between the two triggers.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Item with a title and a subtitle; tapping it runs its action. With actionWhenVisible the
 * action runs as soon as the item is scrolled into view (e.g. to load the next elements).
 */
public class TableTitleAndSubtitleItem extends CustomEntity implements GroupItemInterface {
	private String mTitle = "";
	private String mSubtitle = "";
	private Action mAction = null;
	private boolean mActionWhenVisible = false;

	@Override
	public String toString() {
		// With no action the text ends in the separator, e.g. "News - Today - ".
		String print = mTitle + " - " + mSubtitle + " - ";
		if (mAction != null) {
			print += mAction.toString();
		}
		return print;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String pSubtitle) {
		mSubtitle = pSubtitle;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action pAction) {
		mAction = pAction;
	}

	public boolean getActionWhenVisible() {
		return mActionWhenVisible;
	}

	public void setActionWhenVisible(boolean pActionWhenVisible) {
		mActionWhenVisible = pActionWhenVisible;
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
		// Both conditions are needed. With the flag on but no action the result is false, and the
		// page, finding no action, sets up neither a tap nor a scroll trigger.
		return mActionWhenVisible && mAction != null;
	}

	@Override
	public ArrayList<Action> getGroupItemChildrenActions() {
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
		// Returns a new empty set on each call, so this item adds no images.
		return new HashSet<String>();
	}
}
