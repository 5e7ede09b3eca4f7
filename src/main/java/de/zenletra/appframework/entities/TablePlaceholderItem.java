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
	 * The size fields are Integer, not int, so null can mean "not given". toString prints such
	 * values as "null".
	 */
	private Integer mHeight;
	private Integer mMarginTop;
	private Integer mMarginBottom;
	private Integer mMarginLeft;
	private Integer mMarginRight;
	

	@Override
	public Set<String> getImagesFromEntity() {
		// An empty set, unlike the null returned by some other items.
		return new HashSet<String>();
	}

	@Override
	public String toString() {
		// Order is top, bottom, height, then left, top, right, bottom margins. Note this differs
		// from the field order.
		String print = mTopColor + " - " + mBottomColor + " - " + mHeight + " - " + mMarginLeft + " - " + mMarginTop + " - " + mMarginRight + " - " + mMarginBottom + " - ";
		return print;
	}

	public String getTopColor() {
		return mTopColor;
	}

	public void setTopColor(String mTopColor) {
		this.mTopColor = mTopColor;
	}

	public String getBottomColor() {
		return mBottomColor;
	}

	public void setBottomColor(String mBottomColor) {
		this.mBottomColor = mBottomColor;
	}

	public Integer getHeight() {
		return mHeight;
	}

	public void setHeight(Integer mHeight) {
		this.mHeight = mHeight;
	}

	public Integer getMarginTop() {
		return mMarginTop;
	}

	public void setMarginTop(Integer pMarginTopt) {
		this.mMarginTop = pMarginTopt;
	}

	public Integer getMarginBottom() {
		return mMarginBottom;
	}

	public void setMarginBottom(Integer pMarginBottomt) {
		this.mMarginBottom = pMarginBottomt;
	}

	public Integer getMarginLeft() {
		return mMarginLeft;
	}

	public void setMarginLeft(Integer pMarginLeftt) {
		this.mMarginLeft = pMarginLeftt;
	}

	public Integer getMarginRight() {
		return mMarginRight;
	}

	public void setMarginRight(Integer pMarginRightt) {
		this.mMarginRight = pMarginRightt;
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
		// Returns null, so callers iterating the result must check first.
		return null;
	}
}
