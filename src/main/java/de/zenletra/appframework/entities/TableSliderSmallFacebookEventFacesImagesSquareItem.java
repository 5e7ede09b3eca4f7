/*
 * Holds the picture URLs of a slider and reports them to the group as the item's images. The item
 * is not a list item, not a form element and has no actions.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Slider of small square pictures of the people attending a Facebook event.
 */
public class TableSliderSmallFacebookEventFacesImagesSquareItem extends CustomEntity implements
		GroupItemInterface {
	private ArrayList<String> mImages = new ArrayList<String>();

	@Override
	public String toString() {
		return mImages.toString();
	}

	public ArrayList<String> getImages() {
		return mImages;
	}

	/**
	 * The JSON array holds the picture urls.
	 */
	public void setImages(JSONArray pImages) {
		// A fresh list replaces the old one, so each call drops the earlier URLs instead of adding
		// to them.
		mImages = new ArrayList<String>();
		for (int i = 0; i < pImages.length(); i++) {
			// optString turns a number entry into its text form instead of throwing.
			mImages.add(pImages.optString(i));
		}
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
		return null;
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
	public Set<String> getImagesFromEntity() {
		// Copied into a set, so a URL listed twice is reported once, and the result no longer
		// keeps the slider order.
		return new HashSet<String>(mImages);
	}
}
