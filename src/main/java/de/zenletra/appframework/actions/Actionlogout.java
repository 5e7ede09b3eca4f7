/*
 * Asks for confirmation in a dialog whose message and both button labels come from the action
 * params. OK logs the user out through UserManager, and Cancel only closes the dialog.
 */
package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks params "question" with the buttons "questionAnswerOK" / "questionAnswerCancel"; OK logs the
 * user out and reloads the navigation.
 */
public class Actionlogout extends Action {

	public Actionlogout(Context pContext, JSONObject action) throws JSONException {
		super(pContext, action);
	}

	@Override
	public void click(View v) throws JSONException {
		// getString throws a JSONException if any of the three keys is missing. The exception
		// reaches the caller and no dialog appears.
		new AlertDialog.Builder(mContext)
				.setMessage(mParams.getString(Constants.JSON_KEY_QUESTION_LOGOUT))
				.setPositiveButton(mParams.getString(Constants.JSON_KEY_LOGOUT_POSITIVE), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only when the positive button is pressed.
						UserManager.getInstance(mContext).logout(true, false);
					}
				})
				.setNegativeButton(mParams.getString(Constants.JSON_KEY_LOGOUT_NEGATIVE), null)
				.show();
	}

	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		// No intent is needed, because this click override never starts an activity.
		return null;
	}
}
