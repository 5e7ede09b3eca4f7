/*
 * A list row that carries a map centre, a clustering flag, a form list and a list of points of
 * interest, and reports itself to the group machinery as a list item with no actions. New points
 * arrive through setPois, which either replaces the whole list or appends a single point and hands
 * it to the registered setPoiInterface. Single-point updates therefore reach the listener only if
 * one is set by then. getImagesFromEntity gathers the points' icons for image caching.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.helper.setPoiInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ListWithMapAndPOIsItem extends CustomEntity implements GroupItemInterface {
	private double mLatitude = 0;
	private double mLongitude = 0;
	private boolean mClustering;
	private boolean mActive = false;
	private ArrayList<String> mForm = new ArrayList<String>();
	private ArrayList<Poi> mPois = new ArrayList<Poi>();

	private setPoiInterface mSetPoiInterface;

	@Override
	public Set<String> getImagesFromEntity() {
		// Icons go into a set, so points sharing an icon contribute it once.
		Set<String> images = new HashSet<String>();
		for (Poi poi : mPois) {
			images.add(poi.getIcon());
		}
		return images;
	}

	@Override
	public String toString() {
		String infos = "";
		// Yields for example "52.5,13.4,true," followed by each point's text with no separator
		// between points.
		infos += mLatitude + "," + mLongitude + "," + mClustering + ",";
		for (Poi poi : mPois) {
			infos += poi.toString();
		}
		return infos;
	}

	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * Parses text such as "52.5" to 52.5; text that is not a number throws NumberFormatException
	 * and leaves the old value in place.
	 */
	public void setLatitude(String pLatitude) {
		mLatitude = Double.parseDouble(pLatitude);
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(String pLongitude) {
		mLongitude = Double.parseDouble(pLongitude);
	}

	public boolean isClustering() {
		return mClustering;
	}

	public void setClustering(boolean pClustering) {
		mClustering = pClustering;
	}

	public ArrayList<Poi> getPois() {
		return mPois;
	}

	public void setPois(ArrayList<Poi> pPois) {
		// A list of two or more replaces the stored one by reference, so later edits to the
		// caller's list show up here.
		if (pPois.size() > 1) {
			mPois = pPois;
		} else {
			// a single poi is appended to the existing ones and drawn
			mPois.addAll(pPois);
			if (mSetPoiInterface != null) {
				mSetPoiInterface.drawAddedPoi(pPois.get(0));
			}
		}
	}

	public boolean isActive() {
		return mActive;
	}

	public void setActive(boolean pActive) {
		mActive = pActive;
	}

	public ArrayList<String> getForm() {
		return mForm;
	}

	public void setForm(ArrayList<String> pForm) {
		mForm = pForm;
	}

	/*
	 * GroupItemInterface interface methods
	 */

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
		// Returns a fresh empty list rather than null, so callers can iterate it without a check.
		return new ArrayList<Action>();
	}

	public setPoiInterface getSetPoiInterface() {
		return mSetPoiInterface;
	}

	public void setSetPoiInterface(setPoiInterface pSetPoiInterface) {
		mSetPoiInterface = pSetPoiInterface;
	}

}
