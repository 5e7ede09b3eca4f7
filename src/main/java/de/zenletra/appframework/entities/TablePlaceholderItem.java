/*
 * A spacer item described by a top and bottom colour, a height and four margins, with no images,
 * actions, or list or form role. Every numeric field is a nullable Integer, so an unset value
 * stays null, and callers must tell it apart from zero.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TablePlaceholderItem extends CustomEntity implements
		GroupItemInterface {
	private String mTopColor;
	private String mBottomColor;
	/**
	 * Boxed, so an unset value is null, not 0.
	 */
	private Integer mHeight;
	private Integer mMarginTop;
	private Integer mMarginBottom;
	private Integer mMarginLeft;
	private Integer mMarginRight;
	

	@Override
	public Set<String> getImagesFromEntity() {
		// Returns an empty set, so Page.extractImagesFromPage adds nothing for this item.
		return new HashSet<String>();
	}

	@Override
	public String toString() {
		// Unset fields print as "null"; margins are printed left, top, right, bottom, unlike the
		// field order, and the text ends with " - ".
		return mTopColor + " - " + mBottomColor + " - " + mHeight + " - " + mMarginLeft + " - " + mMarginTop + " - " + mMarginRight + " - " + mMarginBottom + " - ";
	}

	public String getTopColor() {
		return mTopColor;
	}

	public void setTopColor(String pTopColor) {
		this.mTopColor = pTopColor;
	}

	public String getBottomColor() {
		return mBottomColor;
	}

	public void setBottomColor(String pBottomColor) {
		this.mBottomColor = pBottomColor;
	}

	public Integer getHeight() {
		return mHeight;
	}

	public void setHeight(Integer pHeight) {
		this.mHeight = pHeight;
	}

	public Integer getMarginTop() {
		return mMarginTop;
	}

	public void setMarginTop(Integer pMarginTop) {
		this.mMarginTop = pMarginTop;
	}

	public Integer getMarginBottom() {
		return mMarginBottom;
	}

	public void setMarginBottom(Integer pMarginBottom) {
		this.mMarginBottom = pMarginBottom;
	}

	public Integer getMarginLeft() {
		return mMarginLeft;
	}

	public void setMarginLeft(Integer pMarginLeft) {
		this.mMarginLeft = pMarginLeft;
	}

	public Integer getMarginRight() {
		return mMarginRight;
	}

	public void setMarginRight(Integer pMarginRight) {
		this.mMarginRight = pMarginRight;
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
	public Action getGroupItemAction() {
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
	public ArrayList<Action> getGroupItemChildrenActions() {
		// Returns null, not an empty list.
		return null;
	}
}
