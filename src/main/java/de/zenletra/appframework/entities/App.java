/*
 * Lazily creates one shared instance and resolves the numeric app id, from shared preferences in
 * test mode and from a string resource otherwise.
 */
package de.zenletra.appframework.entities;

import android.content.Context;

import com.oscard.app.R;

import de.zenletra.appframework.AppFrameworkApplication;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

public class App {

	private static int sAppId = 1;
	private static Context sAppContext = null;

	private static App sInstance = null;

	private App() {

	};

	public static App getInstance(final Context context) {
		if (sInstance == null) {
			sInstance = new App();
			// getInstance must run before getAppId, which reads this stored application context.
			sAppContext = context.getApplicationContext();
		}
		return sInstance;
	}

	public String getAppIdAsString() {
		return String.valueOf(getAppId());
	}

	public int getAppId() {
		if (AppFrameworkApplication.isTestMode(sAppContext)) {
			sAppId = SharedPreferenceHelper.getInstance(sAppContext)
					.getInteger(Constants.TEST_MODE_APP_ID, 1);
		} else {
			try {
				// A non-numeric resource is ignored, keeping the last resolved id, initially 1.
				sAppId = Integer.parseInt(sAppContext.getString(R.string.appId));
			} catch (NumberFormatException e) {
			}
		}
		return sAppId;
	}
}
