/*
 * Builds the getPushDetails request for the push id stored on the device and holds the action that
 * the answer returns.
 */
package de.zenletra.appframework.entities;

import android.app.Activity;

import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

import java.util.HashMap;

/**
 * The getPushDetails call for the push stored under "pushDetailsId": the action that opens it.
 */
public class PushDetails extends CustomEntity {

	private Action mAction;

	@Override
	public void initApiCallParams(Activity activity, boolean isOfflineCall, boolean reloadingData) {
		mApiCalls = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> params = new HashMap<String, String>();
		// The id is read as an integer under "pushDetailsId" and sent as text; when none is
		// stored, 0 is sent as "0".
		params.put("pushId", String.valueOf(SharedPreferenceHelper.getInstance(activity).getInteger("pushDetailsId", 0)));
		mApiCalls.put("getPushDetails", params);
	}

	/**
	 * Null until setAction is called.
	 */
	public Action getAction() {
		return mAction;
	}

	public void setAction(Action action) {
		mAction = action;
	}
}
