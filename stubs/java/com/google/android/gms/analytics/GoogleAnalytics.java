/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics needs an
 * analytics-impl that is not served). It hands out trackers and keeps the app opt-out flag; the
 * hits the trackers send are kept in HITS instead of going to the analytics service.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
	/** Every hit sent while the app is not opted out, oldest first. */
	public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static GoogleAnalytics sInstance;
	private boolean mAppOptOut = false;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	/** While set, trackers send nothing. */
	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	public boolean getAppOptOut() {
		return mAppOptOut;
	}
}
