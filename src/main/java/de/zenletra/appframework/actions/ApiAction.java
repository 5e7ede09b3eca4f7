package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.GoogleAnalyticsHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action that opens a page from an API call: params {"apiCall": {"method": M, "params":
 * {...}}, "type": "POST"|"GET", ...}.
 */
public abstract class ApiAction extends Action {

	/** method → its params, the same shape as CustomEntity.mApiCalls */
	protected HashMap<String, HashMap<String, String>> mParamsMap;
	protected boolean mIsPostRequest = false;
	protected int mPageId = 0;

	public ApiAction(Context pContext, JSONObject action) throws JSONException {
		super(pContext, action);
	}

	@Override
	public void setParams(JSONObject params) throws JSONException {
		super.setParams(params);
		mParamsMap = new HashMap<String, HashMap<String, String>>();
		// Any other type, or none, means GET.
		mIsPostRequest = Constants.CALL_TYPE_POST.equalsIgnoreCase(params.optString(Constants.JSON_KEY_TYPE));
		JSONObject apiCall = params.optJSONObject(Constants.JSON_KEY_API_CALL);
		if (apiCall != null) {
			HashMap<String, String> callParams = new HashMap<String, String>();
			JSONObject apiParams = apiCall.optJSONObject(Constants.JSON_KEY_PARAMS);
			if (apiParams != null) {
				Iterator<String> keys = apiParams.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Values are kept as text, e.g. a pageId of 5 becomes "5".
					callParams.put(key, apiParams.getString(key));
				}
				// pageId may be a number or numeric text; anything else leaves 0, which getIntent
				// then leaves out.
				mPageId = apiParams.optInt(Constants.JSON_KEY_PAGE_ID, 0);
			}
			// An apiCall without a method throws JSONException.
			mParamsMap.put(apiCall.getString(Constants.JSON_KEY_METHOD), callParams);
		}
	}

	/**
	 * Opens the page in ActivityMain: switched in place when the context is ActivityMain,
	 * otherwise started as an activity.
	 */
	@Override
	public void click(View v) throws JSONException, IllegalArgumentException {
		GoogleAnalyticsHelper.getInstance(mContext).trackShow(getClass().getSimpleName(), mTrackingHeader);
		Intent intent = getIntent();
		if (mContext instanceof ActivityMain) {
			((ActivityMain) mContext).switchFragment(intent);
		} else {
			// Starting an activity from a context that is not an activity needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * The ActivityMain intent for the API call. Besides apiPoint, params, type, pageId,
	 * isRootElement and action, every other param (of the action and of its API call) is put as
	 * an extra of its own, e.g. mapId, albumId or page_poi_list.
	 */
	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		Intent intent = new Intent(mContext, ActivityMain.class);

		// The free params go in first so the fixed keys below overwrite any of the same name; the
		// apiCall params come second and win over the action's.
		putExtras(intent, mParams);
		JSONObject apiCall = mParams.optJSONObject(Constants.JSON_KEY_API_CALL);
		if (apiCall != null) {
			putExtras(intent, apiCall.optJSONObject(Constants.JSON_KEY_PARAMS));
		}

		// setParams stores at most one method, so this puts a single apiPoint and params pair.
		for (String method : mParamsMap.keySet()) {
			intent.putExtra(Constants.PREFS_API_POINT, method);
			intent.putExtra(Constants.PREFS_API_PARAMS, mParamsMap.get(method));
		}
		intent.putExtra(Constants.PREFS_API_CALL_TYPE, mIsPostRequest);
		if (mPageId > 0) {
			intent.putExtra(Constants.PREFS_PAGE_ID, String.valueOf(mPageId));
		}
		intent.putExtra(Constants.EXTRA_IS_ROOT_ELEMENT, sWasLastClickedActionRootElement);
		// The root flag is used up: only the first intent built after a root click carries true.
		sWasLastClickedActionRootElement = false;
		intent.putExtra(Constants.PREFS_ACTION, getAsJSON().toString());
		return intent;
	}

	private static void putExtras(Intent intent, JSONObject values) throws JSONException {
		if (values == null) {
			return;
		}
		Iterator<String> keys = values.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = values.get(key);
			// Booleans stay booleans and nested objects are skipped; numbers, arrays and
			// everything else go as text.
			if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			} else if (!(value instanceof JSONObject)) {
				intent.putExtra(key, String.valueOf(value));
			}
		}
	}
}
