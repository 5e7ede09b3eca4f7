/*
 * Saves through the parent's click and then, when online in ActivityMain, rebuilds the table view
 * from an intent made by getIntent and reloads data; offline, it shows the no-data message on the
 * current fragment. getIntent targets ActivityMain as a root element and carries the API method,
 * its parameter map, the POST flag and, when positive, the page id.
 */
package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.ConnectionHelper;
import de.zenletra.appframework.helper.CroutonColorsHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionsaveAvailability extends ActioncheckAndSave {

	public ActionsaveAvailability(final Context pContext, final JSONObject action)
			throws JSONException {
		super(pContext, action);
	}

	/**
	 * Saves through the parent click, then reloads the table view past the stored copy, as a
	 * refresh does. The "saved" reload message is set before the fragment switch.
	 */
	@Override
	public void click(View view) {

		// send checkbox to server
		super.click(view);
		// start intent for new Tableview with saved message	
		SharedPreferenceHelper.getInstance(mContext).setApiReloadMessage(
				mContext.getString(R.string.saved));

			// The reload message is set in both branches, even when no reload follows.
			if (mContext != null && mContext instanceof ActivityMain
					&& ConnectionHelper.isOnline(mContext)) {
				((ActivityMain) mContext).switchFragment(getIntent());
				((ActivityMain) mContext).reloadData();
			} else {
				((ActivityMain) mContext).getCurrentFragment().showCrouton(
						CroutonColorsHelper.getRedStyle(),
						mContext.getString(R.string.no_data), false);
			}
		
	}

	@Override
	public Intent getIntent() {

		// Clears the inherited last-clicked-root flag each time an intent is built.
		sWasLastClickedActionRootElement = false;

		Intent intent = new Intent();
		intent.setClass(this.mContext, ActivityMain.class);
		intent.putExtra(Constants.EXTRA_IS_ROOT_ELEMENT, true);

		// Every entry writes the same three extras, so with several methods only the last one
		// iterated remains; an empty map adds no API extras.
		for (Map.Entry<String, HashMap<String, String>> methodEntry : this.mParamsMap
				.entrySet()) {

			String method = methodEntry.getKey();
			intent.putExtra(Constants.PREFS_API_POINT, method);

			HashMap<String, String> paramsMap = methodEntry.getValue();
			intent.putExtra(Constants.PREFS_API_PARAMS, paramsMap);
			intent.putExtra(Constants.PREFS_API_CALL_TYPE, this.mIsPostRequest);

		}

		// Page ids of zero or below are left out of the intent.
		if (this.mPageId > 0) {
			intent.putExtra(Constants.PREFS_PAGE_ID, String.valueOf(this.mPageId));
		}

		return intent;
	}
}
