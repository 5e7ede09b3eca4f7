package de.zenletra.appframework.helper;

import android.content.Context;
import android.content.SharedPreferences;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.EntityManager;

import org.json.JSONObject;

/**
 * The app's preferences (file Constants.PREFERENCES_NAME), including the last response of each
 * entity stored as JSON.
 */
public class SharedPreferenceHelper {

	private static SharedPreferenceHelper sInstance;

	private SharedPreferences mPreferences;

	private SharedPreferenceHelper(Context context) {
		// The application context is held, so the singleton never keeps an activity alive.
		mPreferences = context.getApplicationContext().getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Once created, the instance is returned for any context, null included.
	 */
	public static SharedPreferenceHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SharedPreferenceHelper(context);
		}
		return sInstance;
	}

	/**
	 * Entities are written under their class name ("Navigation") and read as their call
	 * ("getNavigation"): both name the same entry.
	 */
	private static String entityKey(String name) {
		// E.g. "getNavigation" becomes "Navigation". Any name starting with "get" is cut, so
		// "getter" becomes "ter".
		return name.startsWith("get") ? name.substring(3) : name;
	}

	/**
	 * @return the stored entity built from its JSON, or null when none is stored
	 */
	public CustomEntity getCustomEntity(Context context, String key) {
		try {
			String json = getEntityFromJSON(key);
			// With nothing stored, parsing is skipped and null is returned.
			if (!json.equals("")) {
				JSONObject jsonObject = new JSONObject(json);
				// initWithData may give null, and then null is returned as it is.
				CustomEntity entity = EntityManager.getInstance(context).initWithData(jsonObject);
				if (entity != null) {
					// The entity keeps the JSON it was built from.
					entity.setJsonObject(jsonObject);
				}
				return entity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return the stored JSON of the entity, "" when none is stored
	 */
	public String getEntityFromJSON(String name) {
		return mPreferences.getString(entityKey(name), "");
	}

	public void saveEntityAsJSON(String name, JSONObject json) {
		// apply() writes to disk in the background; a read right after already sees the new value.
		mPreferences.edit().putString(entityKey(name), json.toString()).apply();
	}

	public String getString(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public void saveString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public void saveEmptyString(String key) {
		// Stores "" instead of removing the key, so getString returns "" and not the caller's
		// default.
		saveString(key, "");
	}

	public int getInteger(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}

	public void saveInteger(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}

	public void saveLong(String key, long value) {
		mPreferences.edit().putLong(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public void saveBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		// The key goes through entityKey, so an entity can be removed by its call name. Other keys
		// starting with "get" are cut as well.
		mPreferences.edit().remove(entityKey(key)).apply();
	}

	public boolean getShouldBypassVarnish() {
		return getBoolean(Constants.PREFS_SHOULD_BYPASS_VARNISH, false);
	}

	public void setShouldBypassVarnish(boolean shouldBypassVarnish) {
		saveBoolean(Constants.PREFS_SHOULD_BYPASS_VARNISH, shouldBypassVarnish);
	}

	public String getApiErrorMessage() {
		return getString(Constants.PREFS_API_ERROR_MESSAGE, "");
	}

	public void setApiErrorMessage(String message) {
		saveString(Constants.PREFS_API_ERROR_MESSAGE, message);
	}

	public String getApiReloadMessage() {
		return getString(Constants.PREFS_API_RELOAD_MESSAGE, "");
	}

	public void setApiReloadMessage(String message) {
		saveString(Constants.PREFS_API_RELOAD_MESSAGE, message);
	}
}
