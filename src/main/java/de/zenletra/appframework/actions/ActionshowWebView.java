package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.Intent;

import de.zenletra.appframework.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the URL of params {"url": ..., "header": ...} in the app: as the page
 * FragmentshowWebView (apiPoint "showWebView") with the header as its title.
 */
public class ActionshowWebView extends ApiAction {

	public ActionshowWebView(Context pContext, JSONObject action) throws JSONException {
		super(pContext, action);
	}

	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		Intent intent = super.getIntent();
		// Overwrites the apiPoint the apiCall method put, so this action always opens the web view
		// page.
		intent.putExtra(Constants.PREFS_API_POINT, Constants.PREFS_API_POINT_SHOW_WEB_VIEW);
		return intent;
	}
}
