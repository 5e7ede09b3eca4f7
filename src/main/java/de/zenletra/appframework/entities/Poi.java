/*
 * Describes one map point with a title, an icon and two actions, and measures its distance to a
 * user position shared by all POIs. setUserPosition sets that static position, and toString reads
 * it to append the rounded distance in metres.
 */
package de.zenletra.appframework.entities;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.Action;

public class Poi extends CustomEntity {
	/**
	 * Position of the user the distances are measured from; set by the map before the POIs are
	 * drawn.
	 */
	private static double sUserLongitude = 0;
	/**
	 * Both coordinates start at 0, so before setUserPosition is called, distances are measured
	 * from latitude 0, longitude 0.
	 */
	private static double sUserLatitude = 0;

	private double mLatitude = 0;
	private double mLongitude = 0;
	private String mTitle = "";
	private String mIcon = "";
	private Action mLeftAction = null;
	private Action mRightAction = null;

	/**
	 * Note the order: longitude first, then latitude.
	 */
	public static void setUserPosition(double pLongitude, double pLatitude) {
		sUserLongitude = pLongitude;
		sUserLatitude = pLatitude;
	}

	/**
	 * Great-circle distance from the user position in metres.
	 */
	private double getDistanceToUser() {
		// Haversine formula: a is the squared half chord between the two points, and 2·atan2(√a,
		// √(1−a)) is the central angle in radians, scaled by the earth radius constant. For two
		// points one degree of latitude apart on the same meridian, dLon is 0, a is sin²(0.00873)
		// ≈ 0.0000762 and the angle is about 0.01745 rad.
		double dLat = Math.toRadians(mLatitude - sUserLatitude);
		double dLon = Math.toRadians(mLongitude - sUserLongitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(sUserLatitude))
				* Math.cos(Math.toRadians(mLatitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * Constants.POI_EARTH_RADIUS;
	}

	@Override
	public String toString() {
		// Math.round gives whole metres, e.g. a distance of 152.6 shows as "153 m".
		return mTitle + " (" + mLatitude + "," + mLongitude + ", " + Math.round(getDistanceToUser()) + " m)";
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double pLatitude) {
		mLatitude = pLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double pLongitude) {
		mLongitude = pLongitude;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String pIcon) {
		mIcon = pIcon;
	}

	public Action getLeftAction() {
		return mLeftAction;
	}

	public void setLeftAction(Action pLeftAction) {
		mLeftAction = pLeftAction;
	}

	public Action getRightAction() {
		return mRightAction;
	}

	public void setRightAction(Action pRightAction) {
		mRightAction = pRightAction;
	}
}
