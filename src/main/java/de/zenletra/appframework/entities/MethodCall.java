package de.zenletra.appframework.entities;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One API call given as data (offline calls, the first navigation page); loading it sends exactly
 * this call.
 */
public class MethodCall extends CustomEntity {

	private String mMethod;
	/**
	 * Starts as an empty JSON object, so a call set up without params sends none.
	 */
	private JSONObject mParams = new JSONObject();

	@Override
	public void initApiCallParams(Activity activity, boolean isOfflineCall, boolean reloadingData) {
		// A fresh map each time holds exactly one entry, method to params. The arguments are not
		// used.
		mApiCalls = new HashMap<String, HashMap<String, String>>();
		mApiCalls.put(mMethod, parseJSONToHashMap(mParams));
	}

	public String getMethod() {
		return mMethod;
	}

	public void setMethod(String method) {
		mMethod = method;
	}

	public JSONObject getParams() {
		return mParams;
	}

	public void setParams(JSONObject params) {
		mParams = params;
	}
}
