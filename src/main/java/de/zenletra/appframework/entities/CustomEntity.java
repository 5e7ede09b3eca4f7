/*
 * Holds per-entity flags plus a map of API method name to its string params. initApiCallParams
 * rebuilds that map with exactly one call; the other fields are set by the code that loads or
 * builds the entity.
 */
package de.zenletra.appframework.entities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import de.zenletra.appframework.ActivityMain;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Base of every entity: the API calls that load it and the response it was built from.
 */
public class CustomEntity {

	/**
	 * Method name to its params; empty until initApiCallParams runs.
	 */
	protected HashMap<String, HashMap<String, String>> mApiCalls = new HashMap<String, HashMap<String, String>>();
	protected View mCustomView;

	private boolean mIsPostRequest = false;
	private boolean mIsApiCall = false;
	private boolean mIsReloadingData = false;
	private boolean mIsValid = true;
	private boolean mCacheImages = false;
	private CustomEntity mRootEntity;
	private String mHash;
	private JSONObject mJsonObject;

	public CustomEntity() {
	}

	/**
	 * Builds the call "get" + class name. The page ActivityMain shows (a Page, or the entity its
	 * apiPoint names) takes method, params and POST flag from the intent extras "apiPoint",
	 * "params" and "type".
	 */
	@SuppressWarnings("unchecked")
	public void initApiCallParams(Activity activity, boolean isOfflineCall, boolean reloadingData) {
		// Replaced, not extended, so any earlier calls are dropped.
		mApiCalls = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> params = new HashMap<String, String>();
		String method = "get" + getClass().getSimpleName();
		Intent intent = activity.getIntent();
		String apiPoint = intent != null ? intent.getStringExtra("apiPoint") : null;
		// E.g. a FacebookAlbum builds "getFacebookAlbum"; apiPoint "getFacebookAlbum" takes the
		// intent's params, apiPoint "getPage" is ignored and the call keeps empty params; a plain
		// Page takes any apiPoint.
		if (activity instanceof ActivityMain && apiPoint != null && (apiPoint.equals(method) || getClass() == Page.class)) {
			method = apiPoint;
			if (intent.getSerializableExtra("params") != null) {
				params.putAll((HashMap<String, String>) intent.getSerializableExtra("params"));
			}
			// A missing extra counts as false, i.e. not POST.
			mIsPostRequest = intent.getBooleanExtra("type", false);
		}
		mApiCalls.put(method, params);
	}

	public HashMap<String, HashMap<String, String>> getApiCalls() {
		return mApiCalls;
	}

	/**
	 * Flattens one level: every value becomes a string via optString, nested objects and arrays as
	 * their JSON text.
	 */
	public HashMap<String, String> parseJSONToHashMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}

	public boolean isPostRequest() {
		return mIsPostRequest;
	}

	public void setIsPostRequest(boolean isPostRequest) {
		mIsPostRequest = isPostRequest;
	}

	public boolean isApiCall() {
		return mIsApiCall;
	}

	public void setIsApiCall(boolean isApiCall) {
		mIsApiCall = isApiCall;
	}

	public boolean isReloadingData() {
		return mIsReloadingData;
	}

	public void setReloadingData(boolean reloadingData) {
		mIsReloadingData = reloadingData;
	}

	public boolean isValid() {
		return mIsValid;
	}

	public void setIsValid(boolean isValid) {
		mIsValid = isValid;
	}

	public boolean isCacheImages() {
		return mCacheImages;
	}

	public void setCacheImages(boolean cacheImages) {
		mCacheImages = cacheImages;
	}

	public CustomEntity getRootEntity() {
		return mRootEntity;
	}

	public void setRootEntity(CustomEntity rootEntity) {
		mRootEntity = rootEntity;
	}

	public String getHash() {
		return mHash;
	}

	public void setHash(String hash) {
		mHash = hash;
	}

	/**
	 * @return the whole response envelope this entity was built from
	 */
	public JSONObject getAsJsonObject() {
		// Null until setJsonObject is called.
		return mJsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		mJsonObject = jsonObject;
	}
}
