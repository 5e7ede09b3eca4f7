package de.zenletra.appframework.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.zenletra.appframework.ActivitySplash;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.views.NavigationDrawerListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigationseintrag "QR-Code scannen" der Test-App: setzt die Test-App zurueck
 * und startet die {@link ActivitySplash} neu, die dann den QR Code Scanner
 * anbietet.
 */
public class ActionscanQRCode extends Action {

	public ActionscanQRCode(Context context, JSONObject action) throws JSONException {
		super(context, action);
	}

	@Override
	public void click(View v) {
		SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(mContext);
		// Reset before the restart, so the splash sees an uninitialised test app.
		prefs.saveBoolean(Constants.TEST_MODE_IS_INITIALIZED, false);
		// die Navigation und die Seiten der neuen App werden nach dem Scan geladen
		prefs.remove(Constants.CALLS_GET_NAVIGATION);
		// mContext must be an Activity, or this cast throws.
		ContentManager.getInstance((Activity) mContext).stopLoadingOfflineData();
		mContext.deleteFile(Constants.BACKGROUND_NAME);
		// The drawer starts again at its first entry.
		NavigationDrawerListAdapter.mLastActivePosition = 0;

		Intent intent = new Intent(mContext, ActivitySplash.class);
		// NEW_TASK with CLEAR_TASK finishes every activity of the task, so nothing of the old app
		// stays on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public Intent getIntent() {
		return null;
	}
}
