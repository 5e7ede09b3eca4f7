package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.helper.GoogleAnalyticsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every action. An action is built from the server's JSON {"name": N, "params": {...}}
 * as class "Action" + N with the constructor (Context, JSONObject).
 */
public abstract class Action extends CustomEntity {

	/**
	 * Set by setAsRootElement for the action about to run and read (then reset) by its getIntent,
	 * which opens the page as a root element.
	 */
	protected static boolean sWasLastClickedActionRootElement = false;

	protected Context mContext;
	protected JSONObject mAction;
	protected JSONObject mParams = new JSONObject();
	protected String mTrackingHeader = "";
	protected ArrayList<GroupMap> mGroupMap = new ArrayList<GroupMap>();

	/**
	 * Context and action are stored before setParams runs, because subclasses use them there. A
	 * null action leaves the params empty; array params are kept under the key "arr".
	 */
	public Action(Context pContext, JSONObject action) throws JSONException {
		mContext = pContext;
		mAction = action;
		// With a null action, mParams stays the empty initial object and the tracking header stays
		// "".
		if (action != null) {
			Object params = action.opt(Constants.JSON_KEY_ACTION_PARAMS);
			if (params instanceof JSONArray) {
				JSONObject wrapper = new JSONObject();
				wrapper.put(Constants.JSON_KEY_JSON_OBJECT_WITH_ARRAY, params);
				params = wrapper;
			}
			// setParams is overridable and runs inside this constructor, before subclass field
			// initializers. A field a subclass sets in setParams is overwritten by its own
			// initializer.
			setParams(params instanceof JSONObject ? (JSONObject) params : new JSONObject());
		}
	}

	/**
	 * Tracks the action and starts its intent, if it has one.
	 */
	public void click(View v) throws JSONException, IllegalArgumentException {
		// Tracked before getIntent, so the click is counted even when building the intent throws.
		GoogleAnalyticsHelper.getInstance(mContext).trackAction(getClass().getSimpleName(), mTrackingHeader);
		Intent intent = getIntent();
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}

	/**
	 * Runs when the action is shown (e.g. built into a menu); nothing by default.
	 */
	public void run(View v) throws JSONException {
	}

	public abstract Intent getIntent() throws JSONException, IllegalArgumentException;

	public void setParams(JSONObject params) throws JSONException {
		mParams = params;
		// A missing "trackingHeader" keeps the previous value instead of clearing it.
		mTrackingHeader = params.optString("trackingHeader", mTrackingHeader);
	}

	public JSONObject getParams() {
		return mParams;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setGroupMap(ArrayList<GroupMap> groupMap) {
		mGroupMap = groupMap;
	}

	public void setAsRootElement() {
		// The flag is static, shared by all actions. It stays true until some getIntent reads and
		// resets it.
		sWasLastClickedActionRootElement = true;
	}

	public static void setWasLastClickedActionRootElement(boolean wasRootElement) {
		sWasLastClickedActionRootElement = wasRootElement;
	}

	/**
	 * The action name, e.g. "showTableView" for ActionshowTableView.
	 */
	public String getName() {
		// Only the first "Action" is removed; a later occurrence in the class name stays in the
		// name.
		return getClass().getSimpleName().replaceFirst("Action", "");
	}

	/**
	 * A copy of the action as {"name": N, "params": {...}} with the current params.
	 */
	public JSONObject getAsJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(Constants.JSON_KEY_ACTION_NAME, getName());
		// Copied through its string form, so changing the returned JSON leaves mParams untouched.
		json.put(Constants.JSON_KEY_ACTION_PARAMS, new JSONObject(mParams.toString()));
		return json;
	}
}
