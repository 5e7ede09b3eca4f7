package de.zenletra.appframework.actions;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the page its apiCall loads, e.g. {"apiCall": {"method": "getPage", "params": {"pageId":
 * "5"}}}.
 */
public class ActionshowTableView extends ApiAction {

	/**
	 * Adds nothing to ApiAction; the page comes from the apiCall params alone.
	 */
	public ActionshowTableView(Context pContext, JSONObject action) throws JSONException {
		super(pContext, action);
	}
}
