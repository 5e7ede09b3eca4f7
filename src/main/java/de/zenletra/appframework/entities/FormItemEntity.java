/*
 * Holds the placement and visibility state shared by the form item entities and gives them the
 * GroupItemInterface defaults of a plain form element: not a list item, no action of its own, no
 * child actions and no images. Subclasses add their own value handling, and the group and item
 * indexes set here are what their view names are built from.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.Set;

/**
 * Base of the form item entities: place on the page, the item it shows or hides (-1 = none) and
 * the group item defaults of a form element (no own action, no images).
 */
public abstract class FormItemEntity extends CustomEntity {

	protected int mGroupIndex;
	protected int mItemIndex;
	/**
	 * Items start visible until setIsVisible changes the flag.
	 */
	protected boolean mIsVisible = true;
	protected int mTargetGroupIndex = -1;
	protected int mTargetItemIndex = -1;

	public int getGroupIndex() {
		return mGroupIndex;
	}

	public void setGroupIndex(int pGroupIndex) {
		mGroupIndex = pGroupIndex;
	}

	public int getItemIndex() {
		return mItemIndex;
	}

	public void setItemIndex(int pItemIndex) {
		mItemIndex = pItemIndex;
	}

	public boolean isVisible() {
		return mIsVisible;
	}

	public void setIsVisible(boolean pIsVisible) {
		mIsVisible = pIsVisible;
	}

	public int getTargetGroupIndex() {
		return mTargetGroupIndex;
	}

	public void setTargetGroupIndex(int pTargetGroupIndex) {
		mTargetGroupIndex = pTargetGroupIndex;
	}

	public int getTargetItemIndex() {
		return mTargetItemIndex;
	}

	public void setTargetItemIndex(int pTargetItemIndex) {
		mTargetItemIndex = pTargetItemIndex;
	}

	public boolean isListItem() {
		return false;
	}

	public boolean isFormElement() {
		return true;
	}

	public boolean hasActionWhenVisible() {
		return false;
	}

	public ArrayList<Action> getGroupItemChildrenActions() {
		// Returns null rather than an empty list, so a caller must check for null before looping
		// over the result.
		return null;
	}

	public Action getGroupItemAction() {
		return null;
	}

	public void setViewObject(View pCustomView) {
		// mCustomView is inherited from CustomEntity, and the same field backs getViewObject.
		mCustomView = pCustomView;
	}

	public View getViewObject() {
		return mCustomView;
	}

	public Set<String> getImagesFromEntity() {
		// Null, not an empty set, means the item has no images to load.
		return null;
	}
}
