package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.ActionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A menu of actions: params is a list of {"title": ..., "action": {...}} (kept under "arr") or a
 * single such entry. The gallery builds its share menu from it; clicked, it shows the titles as
 * a list and runs the chosen action with the clicked view.
 */
public class ActionshowActionOverlay extends Action {

	public ActionshowActionOverlay(Context pContext, JSONObject action) throws JSONException {
		super(pContext, action);
	}

	@Override
	public void click(final View view) throws JSONException {
		// Handles both shapes: a list kept under "arr", or the params themselves as a single
		// entry.
		final JSONArray items = mParams.has(Constants.JSON_KEY_JSON_OBJECT_WITH_ARRAY)
				? mParams.getJSONArray(Constants.JSON_KEY_JSON_OBJECT_WITH_ARRAY)
				: new JSONArray().put(mParams);
		String[] titles = new String[items.length()];
		for (int i = 0; i < items.length(); i++) {
			// Every entry needs a title; a missing one throws before the dialog is shown.
			titles[i] = items.getJSONObject(i).getString(Constants.JSON_KEY_TITLE);
		}
		// "which" indexes titles, which map one to one to the entries in items.
		new AlertDialog.Builder(mContext).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Action action = ActionHelper.getAction(items.getJSONObject(which)
							.getJSONObject(Constants.JSON_KEY_ACTION), mContext);
					// The chosen action gets this overlay's group map and the originally clicked
					// view.
					action.setGroupMap(mGroupMap);
					action.click(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		return null;
	}
}
