package de.zenletra.appframework.actions;

import android.content.Context;
import android.view.View;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the page's form like checkAndSave (offline into the outbox) and then closes the page.
 * Without an apiCall (e.g. as a send's answer) it only closes the page.
 */
public class ActionclosePage extends ActioncheckAndSave {

	public ActionclosePage(Context pContext, JSONObject action) throws JSONException {
		super(pContext, action);
	}

	@Override
	public void click(View view) {
		// Without an apiCall, there is no validation and no send; the page simply closes.
		if (mParams.has(Constants.JSON_KEY_API_CALL)) {
			super.click(view);
		} else {
			((ActivityMain) mContext).doOnBackPressed();
		}
	}

	/**
	 * Closes first, also on the offline path where the answer is null. A closePage answer is
	 * skipped, since running it would close a second page.
	 */
	@Override
	protected void onFormSent(JSONObject answerAction) throws JSONException {
		((ActivityMain) mContext).doOnBackPressed();
		// a closePage answer asks for what was just done
		if (answerAction == null || !getName().equals(answerAction.optString(Constants.JSON_KEY_ACTION_NAME))) {
			super.onFormSent(answerAction);
		}
	}
}
