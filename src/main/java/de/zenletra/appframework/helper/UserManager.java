package de.zenletra.appframework.helper;

import android.app.Activity;
import android.content.Context;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.AppFrameworkApplication;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.database.AuthDatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the login of the user: the credentials sent with a login form are stored (encrypted) in
 * the AuthDatabaseManager and go along with every call as "loginData" until logout.
 */
public class UserManager {

	private static UserManager sInstance;
	private Context mContext;

	private UserManager(Context context) {
		// The application context is kept; reloadNavigation casts it to AppFrameworkApplication.
		mContext = context.getApplicationContext();
	}

	public static UserManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserManager(context);
		}
		return sInstance;
	}

	/**
	 * The stored credentials as the server expects them, e.g. [{"username":"max","password":"geheim"}],
	 * or Constants.EMPTY_JSON_ARRAY "[{}]" when nobody is logged in.
	 */
	public String getAuthentificationData() {
		AuthDatabaseManager authDatabaseManager = new AuthDatabaseManager(mContext);
		AuthDatabaseManager.AuthCursor cursor = authDatabaseManager.queryAuthData();
		// Stays "[{}]" when no row exists or building the JSON fails.
		String authData = Constants.EMPTY_JSON_ARRAY;
		try {
			// Only the first row counts. On an empty table the cursor stays after the last row.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				JSONObject login = new JSONObject();
				// The stored cipher values are sent as they are.
				login.put(Constants.JSON_KEY_USERNAME, cursor.getCipherUsername());
				login.put(Constants.JSON_KEY_PASSWORD, cursor.getCipherPassword());
				authData = new JSONArray().put(login).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Both are closed on every path, also after a JSONException.
			cursor.close();
			authDatabaseManager.close();
		}
		return authData;
	}

	/**
	 * Called after a form was sent and the server accepted it. If the form held username and
	 * password fields (their places are noted by FormularHelper.checkFormData for the form it
	 * checked), their values from the sent formData become the login: stored, automatic logout
	 * time set, navigation reloaded.
	 *
	 * @param formData the sent [{groupIndex, itemIndex, value}, ...]
	 * @return true if this was a login
	 */
	public boolean login(JSONArray formData) {
		SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(mContext);
		// -1 when no position is stored. findValue's default -2 keeps items without indices from
		// matching it.
		String username = findValue(formData, prefs.getInteger(Constants.PREFS_USERNAME_FORM_GROUP_INDEX, -1),
				prefs.getInteger(Constants.PREFS_USERNAME_FORM_ITEM_INDEX, -1));
		String password = findValue(formData, prefs.getInteger(Constants.PREFS_PASSWORD_FORM_GROUP_INDEX, -1),
				prefs.getInteger(Constants.PREFS_PASSWORD_FORM_ITEM_INDEX, -1));
		// Both fields must be in formData, otherwise this was no login.
		if (username == null || password == null) {
			return false;
		}

		AuthDatabaseManager authDatabaseManager = new AuthDatabaseManager(mContext);
		// Only one login is held: the old row is deleted before the new one is written.
		authDatabaseManager.deleteContent();
		authDatabaseManager.insertContent(username, password);
		authDatabaseManager.close();

		if (ActivityMain.getConfig().getGlobalInformation().isAutomaticLogout()) {
			// The interval is in seconds, e.g. 3600 gives now plus 3,600,000 ms. The long factor
			// keeps the product from int overflow.
			long validUntil = System.currentTimeMillis() + ActivityMain.getConfig().getGlobalInformation().getValidLoginInterval() * 1000L;
			prefs.saveLong(Constants.PREFS_AUTOMATIC_LOGOUT_TIME, validUntil);
		}

		// A login reloads as a user action, not an automatic one.
		reloadNavigation(false);
		return true;
	}

	/**
	 * Deletes the stored credentials; from then on calls go without loginData.
	 *
	 * @param reloadNavigation load the navigation again (it may differ for logged in users)
	 * @param automaticAction  handed on to ContentManager.reloadNavigation
	 */
	public void logout(boolean reloadNavigation, boolean automaticAction) {
		AuthDatabaseManager authDatabaseManager = new AuthDatabaseManager(mContext);
		authDatabaseManager.deleteContent();
		authDatabaseManager.close();
		SharedPreferenceHelper.getInstance(mContext).remove(Constants.PREFS_AUTOMATIC_LOGOUT_TIME);

		if (reloadNavigation) {
			reloadNavigation(automaticAction);
		}
	}

	private void reloadNavigation(boolean automaticAction) {
		// Reloads only while an activity is current; otherwise nothing is reloaded.
		Activity activity = ((AppFrameworkApplication) mContext).getCurrentActivity();
		if (activity != null) {
			ContentManager.getInstance(activity).reloadNavigation(automaticAction);
		}
	}

	private static String findValue(JSONArray formData, int groupIndex, int itemIndex) {
		for (int i = 0; i < formData.length(); i++) {
			JSONObject formObject = formData.optJSONObject(i);
			// Items without group or item index get -2 and never match a stored position.
			if (formObject != null && formObject.optInt(Constants.FORM_OBJECT_KEY_GROUPINDEX, -2) == groupIndex
					&& formObject.optInt(Constants.FORM_OBJECT_KEY_ITEMINDEX, -2) == itemIndex) {
				// The first match wins, and a match without a value gives "".
				return formObject.optString(Constants.FORM_OBJECT_KEY_VALUE);
			}
		}
		return null;
	}
}
