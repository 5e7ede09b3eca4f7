/*
 * A table item carrying embedded web content as a string, together with a fixed height, an aspect
 * ratio given as separate width and height parts, a scroll flag and an optional action. For the
 * group machinery it is neither a list item nor a form element. Its group action is the action set
 * here, and it contributes no images.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TableIFrameWebContentItem extends CustomEntity implements
		GroupItemInterface {

	private String mIframeContent = "";
	private int mHeight = 0;
	private double mAspectRatioHeight = 0;
	private double mAspectRatioWidth = 0;
	private boolean mScrollable = false;
	private Action mAction = null;

	@Override
	public String toString() {
		// Prints the content and " - ", followed by the action's text only when one is set.
		String print = mIframeContent + " - ";
		if (mAction != null) {
			print += mAction.toString();
		}
		return print;
	}

	public double getAspectRatioHeight() {
		return mAspectRatioHeight;
	}

	public void setAspectRatioHeight(double pAspectRatioHeight) {
		mAspectRatioHeight = pAspectRatioHeight;
	}

	public double getAspectRatioWidth() {
		return mAspectRatioWidth;
	}

	public void setAspectRatioWidth(double pAspectRatioWidth) {
		mAspectRatioWidth = pAspectRatioWidth;
	}

	public String getIframeContent() {
		return mIframeContent;
	}

	public void setIframeContent(String iframeContent) {
		this.mIframeContent = iframeContent;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action action) {
		this.mAction = action;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	public void setScrollable(boolean pScrollable) {
		mScrollable = pScrollable;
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
	public ArrayList<Action> getGroupItemChildrenActions() {
		// Returns null for child actions, while the image set below is empty rather than null.
		return null;
	}

	@Override
	public Action getGroupItemAction() {
		// Delegates to getAction, so it returns null until setAction is called.
		return getAction();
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
		// A new empty set on each call.
		return new HashSet<String>();
	}
}
