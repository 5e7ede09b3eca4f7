package de.zenletra.appframework.entities;

import de.zenletra.appframework.actions.Action;

/**
 * A navigation entry (drawer row or tab): title, icon URL and the action it opens.
 */
public class TabBarItem extends CustomEntity {

	/**
	 * Title and icon URL start empty, not null. The action stays null until set.
	 */
	private String mTitle = "";
	private String mImage = "";
	private Action mAction;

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
}
