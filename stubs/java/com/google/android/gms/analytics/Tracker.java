/*
 * Stand-in for com.google.android.gms.analytics.Tracker (see GoogleAnalytics): it adds its
 * tracking id, the screen name and the anonymize-IP flag to each hit and records the hit in
 * GoogleAnalytics.HITS unless the app opted out.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final GoogleAnalytics mAnalytics;
	private final HashMap<String, String> mParams = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		mAnalytics = analytics;
		mParams.put("&tid", trackingId);
	}

	public void setAnonymizeIp(boolean anonymize) {
		mParams.put("&aip", anonymize ? "1" : "0");
	}

	public void setScreenName(String screenName) {
		mParams.put("&cd", screenName);
	}

	public void send(Map<String, String> hit) {
		if (mAnalytics.getAppOptOut()) {
			return;
		}
		HashMap<String, String> sent = new HashMap<String, String>(mParams);
		sent.putAll(hit);
		GoogleAnalytics.HITS.add(sent);
	}
}
