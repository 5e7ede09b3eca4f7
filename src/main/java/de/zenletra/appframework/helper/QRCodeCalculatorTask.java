package de.zenletra.appframework.helper;

import android.os.AsyncTask;

import de.zenletra.appframework.ActivitySplash;
import de.zenletra.appframework.Constants;

/**
 * Wertet den gescannten QR Code der Test-App aus. Der Code hat die Form
 * "&lt;appId&gt;;dev" oder "&lt;appId&gt;;live" (z.B. "12;dev"): die App-ID der
 * zu testenden App und der Server, von dem sie geladen wird. Ein gueltiger Code
 * wird gespeichert und die App gestartet, sonst wird ein Fehler angezeigt.
 */
public class QRCodeCalculatorTask extends AsyncTask<Void, Void, Boolean> {

	private static final String SERVER_DEV = "dev";
	private static final String SERVER_LIVE = "live";

	private ActivitySplash mActivity;
	private String mContents;

	public QRCodeCalculatorTask(ActivitySplash activity, String contents) {
		mActivity = activity;
		mContents = contents;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// E.g. " 12;dev " gives "12" and "dev". Trimming first keeps outer spaces out of both
		// parts.
		String[] parts = mContents.trim().split(Constants.SEMICOLON);
		// The server part must match exactly, so "12; dev" or "12;DEV" is refused.
		if (parts.length != 2 || !(parts[1].equals(SERVER_DEV) || parts[1].equals(SERVER_LIVE))) {
			return false;
		}
		int appId;
		try {
			appId = Integer.parseInt(parts[0]);
		} catch (NumberFormatException e) {
			return false;
		}
		// Zero and negative IDs are refused, since parseInt accepts a leading minus.
		if (appId <= 0) {
			return false;
		}
		SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(mActivity);
		prefs.saveInteger(Constants.TEST_MODE_APP_ID, appId);
		prefs.saveBoolean(Constants.TEST_MODE_PREF_IS_DEV_SERVER, parts[1].equals(SERVER_DEV));
		// Marked as initialized only after ID and server are saved.
		prefs.saveBoolean(Constants.TEST_MODE_IS_INITIALIZED, true);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread, so the activity may be touched here.
		if (result) {
			mActivity.forwardToHostActivity();
		} else {
			mActivity.showErrorFromQRCodeScan();
		}
	}
}
