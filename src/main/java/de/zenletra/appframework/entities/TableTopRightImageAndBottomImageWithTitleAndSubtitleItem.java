/*
 * Holds two text lines, two image names and an optional action. The page builds the item's view
 * and, when the action is set, runs it on a tap. getImagesFromEntity reports both image names.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Item with title, subtitle, an image at the top right and an image (e.g. a rating) below.
 * An image of "" or "null" means none.
 */
public class TableTopRightImageAndBottomImageWithTitleAndSubtitleItem extends CustomEntity implements
		GroupItemInterface {
	private String mTitle = "";
	private String mSubtitle = "";
	private String mTopRightImage = "";
	private String mBottomImage = "";
	private Action mAction = null;

	@Override
	public String toString() {
		// Joins all four strings with " - " and appends the action's text only when an action is
		// present.
		String print = mTitle + " - " + mSubtitle + " - " + mTopRightImage + " - " + mBottomImage + " - ";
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

	public String getTopRightImage() {
		return mTopRightImage;
	}

	public void setTopRightImage(String pTopRightImage) {
		mTopRightImage = pTopRightImage;
	}

	public String getBottomImage() {
		return mBottomImage;
	}

	public void setBottomImage(String pBottomImage) {
		mBottomImage = pBottomImage;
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
		// Always false, so the action never runs when the item becomes visible.
		return false;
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
		// Uses a HashSet, so equal names count once: two images both named "star" give a set of
		// size 1. Empty or "null" names are added as they are, because the set does not filter
		// them.
		Set<String> images = new HashSet<String>();
		images.add(mTopRightImage);
		images.add(mBottomImage);
		return images;
	}
}
