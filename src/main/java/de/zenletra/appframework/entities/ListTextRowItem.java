/*
 * Holds the three text lines and the click action of one list row. It reports itself to the group
 * as a list item that is not a form element. Its own action is what getGroupItemAction hands out,
 * and it has no child actions and no images.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.Set;

/**
 * A row of a list with three text lines; a click runs its action.
 */
public class ListTextRowItem extends CustomEntity implements GroupItemInterface {

	/**
	 * Texts default to empty strings, so a row with a line left unset still returns a non-null
	 * value.
	 */
	private String mTopText = "";
	private String mMiddleText = "";
	private String mBottomText = "";
	private Action mAction;

	public String getTopText() {
		return mTopText;
	}

	public void setTopText(String topText) {
		mTopText = topText;
	}

	public String getMiddleText() {
		return mMiddleText;
	}

	public void setMiddleText(String middleText) {
		mMiddleText = middleText;
	}

	public String getBottomText() {
		return mBottomText;
	}

	public void setBottomText(String bottomText) {
		mBottomText = bottomText;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action action) {
		mAction = action;
	}

	@Override
	public boolean isListItem() {
		return true;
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
	public Action getGroupItemAction() {
		// Null when no action was set.
		return mAction;
	}

	@Override
	public ArrayList<Action> getGroupItemChildrenActions() {
		// Null, not an empty list, since the row's only action is the one returned by
		// getGroupItemAction.
		return null;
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
		// Null means the row has no images to load.
		return null;
	}
}
