/*
 * A set of points of interest with a header, a map position and a clustering flag. setItems
 * replaces the list when given several points and appends a single point, passing it to the
 * registered setPoiInterface. getLatLng and getImagesFromEntity derive per-point coordinates and
 * icon URLs from that same list.
 */
package de.zenletra.appframework.entities;

import com.google.android.gms.maps.model.LatLng;

import de.zenletra.appframework.helper.setPoiInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Pois extends CustomEntity {
	private String mHeader = "";
	private ArrayList<Poi> mItems;
	/**
	 * Both coordinates stay -1 until their setters are called.
	 */
	private double mLatitude = -1;
	private double mLongitude = -1;
	private boolean mClustering = false;
	private setPoiInterface mSetPoiInterface;

	public Pois() {
		mItems = new ArrayList<Poi>();
	}

	public Set<String> getImagesFromEntity() {
		Set<String> images = new HashSet<String>();
		// Collected into a set, so a repeated icon URL appears once.
		for (Poi poi : mItems) {
			images.add(poi.getIcon());
		}
		return images;
	}

	@Override
	public String toString() {
		String print = mHeader + " - ";
		for (Poi poi : mItems) {
			print += poi.toString() + " ";
		}
		return print;
	}

	public String getHeader() {
		return mHeader;
	}

	public void setHeader(String pHeader) {
		mHeader = pHeader;
	}

	public ArrayList<Poi> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<Poi> pItems) {
		// Two or more points replace the list itself, not a copy; drawAddedPoi is called only when
		// a listener has been set.
		if (pItems.size() > 1) {
			mItems = pItems;
		} else {
			// a single poi is appended to the existing ones and drawn
			mItems.addAll(pItems);
			if (mSetPoiInterface != null) {
				mSetPoiInterface.drawAddedPoi(pItems.get(0));
			}

		}
	}

	public void setLatitude(double pLatitude) {
		mLatitude = pLatitude;
	}

	public void setLongitude(double pLongitude) {
		mLongitude = pLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public boolean isClustering() {
		return mClustering;
	}

	public void setClustering(boolean pClustering) {
		mClustering = pClustering;
	}

	public ArrayList<LatLng> getLatLng() {
		ArrayList<LatLng> latLngList = new ArrayList<LatLng>();

		// One LatLng per point, in list order; an empty list gives an empty result.
		for (int i = 0; i < mItems.size(); i++) {
			Poi poi = mItems.get(i);
			latLngList.add(new LatLng(poi.getLatitude(), poi.getLongitude()));
		}

		return latLngList;
	}

	public setPoiInterface getSetPoiInterface() {
		return mSetPoiInterface;
	}

	public void setSetPoiInterface(setPoiInterface pSetPoiInterface) {
		mSetPoiInterface = pSetPoiInterface;
	}

}
