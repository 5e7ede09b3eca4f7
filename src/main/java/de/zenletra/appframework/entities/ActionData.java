/*
 * Plain holder filled by its setters. Title, image and parent action start as empty strings, while
 * the action starts null.
 */
package de.zenletra.appframework.entities;

import de.zenletra.appframework.actions.Action;

/**
 * An options-menu entry of a page: title, icon, action and the action it belongs to.
 */
public class ActionData extends CustomEntity {

	private String mTitle = "";
	private String mImage = "";
	/**
	 * Null until setAction; callers must check before running it.
	 */
	private Action mAction;
	private String mParentAction = "";

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		mImage = image;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action action) {
		mAction = action;
	}

	public String getParentAction() {
		return mParentAction;
	}

	public void setParentAction(String parentAction) {
		mParentAction = parentAction;
	}
}
