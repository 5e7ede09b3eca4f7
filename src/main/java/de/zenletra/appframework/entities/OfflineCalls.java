/*
 * Builds the getOfflineCalls request from the stored last sync time and holds the method calls of
 * the answer, each of which builds its own request when loaded.
 */
package de.zenletra.appframework.entities;

import android.app.Activity;

import de.zenletra.appframework.helper.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The getOfflineCalls call: the calls whose content changed since the last finished prefetch
 * ("lastSync", 0 = all).
 */
public class OfflineCalls extends CustomEntity {

	private ArrayList<MethodCall> mCalls = new ArrayList<MethodCall>();

	@Override
	public void initApiCallParams(Activity activity, boolean isOfflineCall, boolean reloadingData) {
		mApiCalls = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> params = new HashMap<String, String>();
		// The stored "lastSync" long is sent as text under "lastLoadedDate"; when nothing is
		// stored, the default 0 is sent as "0".
		params.put("lastLoadedDate", String.valueOf(SharedPreferenceHelper.getInstance(activity).getLong("lastSync", 0L)));
		mApiCalls.put("getOfflineCalls", params);
	}

	public ArrayList<MethodCall> getCalls() {
		return mCalls;
	}

	public void setCalls(ArrayList<MethodCall> calls) {
		mCalls = calls;
	}
}
