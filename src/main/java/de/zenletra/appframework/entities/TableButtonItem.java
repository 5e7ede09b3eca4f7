/*
 * A single button: title, image, background colour, an optional action and an optional row id,
 * which TableThreeButtonItem fills in from the action's parameters.
 */
package de.zenletra.appframework.entities;

import de.zenletra.appframework.actions.Action;

public class TableButtonItem extends CustomEntity {
	private String mTitle = "";
	private String mImage = "";
	private Action mAction = null;
	private String mBackgroundColor = "";
	/**
	 * Null until set, unlike the other text fields, which start empty.
	 */
	private String mUniqueRowId;

	@Override
	public String toString() {
		// The format is "title - image - colour - " followed by the action's text and the row id,
		// each only when not null, with no separators between them.
		String print = mTitle + " - " + mImage + " - " + mBackgroundColor
				+ " - ";
		if (mAction != null) {
			print += mAction.toString();
		}
		if(mUniqueRowId != null){
			print += mUniqueRowId;
		}
		return print;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action pAction) {
		mAction = pAction;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String pImage) {
		this.mImage = pImage;
	}

	public String getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(String pBackgroundColor) {
		this.mBackgroundColor = pBackgroundColor;
	}

	public String getUniqueRowId() {
		return mUniqueRowId;
	}

	public void setUniqueRowId(String pUniqueRowId) {
		this.mUniqueRowId = pUniqueRowId;
	}

}
