package de.zenletra.appframework.entities;

import android.app.Activity;

import de.zenletra.appframework.helper.SharedPreferenceHelper;

import java.util.HashMap;

/**
 * The push subscription toggle: savePushAbo switches the subscription of this device's push token
 * and answers whether it is active now.
 */
public class PushAbo extends CustomEntity {

	private boolean mActive = false;

	@Override
	public void initApiCallParams(Activity activity, boolean isOfflineCall, boolean reloadingData) {
		mApiCalls = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> params = new HashMap<String, String>();
		// The call carries no on or off flag. The server switches the state and its answer ends up
		// in mActive.
		params.put("appId", App.getInstance(activity).getAppIdAsString());
		// With no token stored, an empty string is sent.
		params.put("token", SharedPreferenceHelper.getInstance(activity).getString("pushToken", ""));
		mApiCalls.put("savePushAbo", params);
	}

	public boolean isActive() {
		return mActive;
	}

	public void setActive(boolean active) {
		mActive = active;
	}
}
