package de.zenletra.appframework.helper;

import android.content.Context;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.Action;

import org.json.JSONObject;

/**
 * Builds actions from their JSON {"name": N, "params": {...}} as class "Action" + N.
 */
public class ActionHelper {

	/**
	 * The action for the JSON, or null when its class is unknown or cannot be built.
	 */
	public static Action getAction(JSONObject action, Context context) {
		try {
			// The class is ACTIONS_PACKAGE_AND_PREFIX plus the "name" value; it needs a public
			// (Context, JSONObject) constructor.
			Class<?> clazz = Class.forName(Constants.ACTIONS_PACKAGE_AND_PREFIX
					+ action.getString(Constants.JSON_KEY_ACTION_NAME));
			// A missing name, an unknown class, a missing constructor, a throwing constructor or a
			// class that is no Action all end in null.
			return (Action) clazz.getConstructor(Context.class, JSONObject.class).newInstance(context, action);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Whether the JSON names an action this app has.
	 */
	public static boolean hasAction(JSONObject action) {
		try {
			// Only the existence of the class is checked; getAction can still return null for it.
			Class.forName(Constants.ACTIONS_PACKAGE_AND_PREFIX + action.getString(Constants.JSON_KEY_ACTION_NAME));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
