package de.zenletra.appframework.actions;

import android.content.Context;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.ActionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds actions in code, e.g. for links in texts and for deep links.
 */
public final class ActionGenerator {

	private ActionGenerator() {
	}

	/**
	 * Builds the action {"name": actionName, "params": params}. Flat params naming an "apiPoint"
	 * (a deep link: {"apiPoint": "getPage", "pageId": "5"}) become its apiCall
	 * {"method": "getPage", "params": {"pageId": "5"}}.
	 */
	public static Action generateActionFromJSON(Context context, String actionName, JSONObject params)
			throws JSONException {
		// Without "apiPoint", the caller's params object is passed on as is, not copied.
		JSONObject actionParams = params;
		if (params.has(Constants.PREFS_API_POINT)) {
			// Copied through its string form, so removing "apiPoint" does not change the caller's
			// params.
			JSONObject callParams = new JSONObject(params.toString());
			callParams.remove(Constants.PREFS_API_POINT);
			JSONObject apiCall = new JSONObject();
			// getString throws when "apiPoint" is null; a number is turned into its text.
			apiCall.put(Constants.JSON_KEY_METHOD, params.getString(Constants.PREFS_API_POINT));
			apiCall.put(Constants.JSON_KEY_PARAMS, callParams);
			actionParams = new JSONObject();
			actionParams.put(Constants.JSON_KEY_API_CALL, apiCall);
		}
		JSONObject action = new JSONObject();
		// The result has the same shape as server actions, so ActionHelper builds it the same way.
		action.put(Constants.JSON_KEY_ACTION_NAME, actionName);
		action.put(Constants.JSON_KEY_ACTION_PARAMS, actionParams);
		return ActionHelper.getAction(action, context);
	}

	/**
	 * The params of a showWebView action: {"url": url, "header": header}.
	 */
	public static JSONObject generateShowWebviewActionAsJSON(String url, String header) throws JSONException {
		JSONObject params = new JSONObject();
		params.put(Constants.JSON_KEY_WEBVIEW_URL, url);
		params.put(Constants.JSON_KEY_WEBVIEW_HEADER, header);
		return params;
	}
}
