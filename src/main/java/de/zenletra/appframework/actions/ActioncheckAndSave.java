package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import de.zenletra.apiclient.ApiCallStack;
import de.zenletra.apiclient.enities.Method;
import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.contenthandler.DownloadManager;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.FormItemInterface;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.fragments.FragmentgetPage;
import de.zenletra.appframework.helper.ActionHelper;
import de.zenletra.appframework.helper.ConnectionHelper;
import de.zenletra.appframework.helper.CroutonColorsHelper;
import de.zenletra.appframework.helper.DisplaySizeHelper;
import de.zenletra.appframework.helper.FormularHelper;
import de.zenletra.appframework.helper.GoogleAnalyticsHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.helper.UserManager;
import de.zenletra.appframework.views.StyledFrameFormLayout;

import com.oscard.app.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates the form of the current page and sends it with the apiCall: its params plus
 * "formData" (a JSON array of {groupIndex, itemIndex, value}). The answer's "data.action" is run,
 * or, when it is "showFormError", its message is shown at the item it names; a sent login form
 * logs the user in. Offline the form goes to the outbox.
 */
public class ActioncheckAndSave extends FormAction {

	public ActioncheckAndSave(Context pContext, JSONObject action) throws JSONException {
		super(pContext, action);
	}

	@Override
	public void click(View view) {
		// Tracked before validation, so invalid and offline submits are counted too.
		GoogleAnalyticsHelper.getInstance(mContext).trackAction(getClass().getSimpleName(), mTrackingHeader);
		// mContext must be an ActivityMain; the cast throws otherwise.
		FragmentgetPage page = ((ActivityMain) mContext).getCurrentFragment();
		// A missing "sendAllFormElements" flag counts as false.
		JSONArray formData = FormularHelper.checkFormData(page.getGroupMaps(), mContext,
				mParams.optBoolean(Constants.JSON_KEY_SEND_ALL_FORM_ELEMENTS));
		// the form views show their errors themselves
		if (formData == null) {
			return;
		}
		try {
			// Offline, the form goes to the outbox and onFormSent(null) still runs, so subclasses
			// do their follow-up step, e.g. closePage closing the page.
			if (!ConnectionHelper.isOnline(mContext)) {
				page.saveFormData(Constants.FormType.NOT_SEND, true);
				page.showCrouton(CroutonColorsHelper.getYellowStyle(), mContext.getString(R.string.form_saved_outbox), false);
				onFormSent(null);
				return;
			}
			// Throws when there is no apiCall; the exception is only logged and nothing is sent.
			JSONObject apiCall = mParams.getJSONObject(Constants.JSON_KEY_API_CALL);
			Method method = new Method();
			method.setName(apiCall.getString(Constants.JSON_KEY_METHOD));
			JSONObject apiParams = apiCall.optJSONObject(Constants.JSON_KEY_PARAMS);
			if (apiParams != null) {
				Iterator<String> keys = apiParams.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// getString turns numbers and nested JSON into their text, since all params
					// are strings.
					method.putParam(key, apiParams.getString(key));
				}
			}
			// Added after the apiCall params, so these keys replace any apiCall param of the same
			// name.
			method.putParam(Constants.JSON_KEY_FORM_DATA, formData.toString());
			method.putParam(Constants.PARAM_OS, Constants.PARAM_OS_ANDROID);
			method.putParam(Constants.PARAM_DEVICE_TYPE, DisplaySizeHelper.getDeviceType(mContext));
			String loginData = UserManager.getInstance(mContext).getAuthentificationData();
			// Login data is sent only when the user has any, not when it is the empty array text.
			if (!loginData.equals(Constants.EMPTY_JSON_ARRAY)) {
				method.putParam(Constants.PARAM_LOGIN_DATA, loginData);
			}
			// A fresh stack per send, so it carries only this one call.
			ApiCallStack apiCallStack = new DownloadManager(mContext).initApiCallStack();
			apiCallStack.addCallToStackWithMethod(method);
			// The request runs off the UI thread; onPostExecute handles the answer on it.
			new SendTask(apiCallStack, formData).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the form was sent (answer action given, or null when it went to the outbox):
	 * runs the answer's action.
	 */
	protected void onFormSent(JSONObject answerAction) throws JSONException {
		if (answerAction != null) {
			Action action = ActionHelper.getAction(answerAction, mContext);
			if (action != null) {
				action.click(null);
			}
		}
	}

	/**
	 * Shows the message of a showFormError answer under the form item at its groupIndex and
	 * itemIndex, or as a crouton when no item matches (a login action's messageWrongLoginData
	 * instead, when it has one).
	 */
	private void showFormError(JSONObject params) {
		String message = params.optString(Constants.JSON_KEY_FORM_ERROR_MESSAGE);
		// Missing indexes default to -1, so the message goes to the crouton unless some item
		// reports -1.
		int groupIndex = params.optInt(Constants.FORM_OBJECT_KEY_GROUPINDEX, -1);
		int itemIndex = params.optInt(Constants.FORM_OBJECT_KEY_ITEMINDEX, -1);
		FragmentgetPage page = ((ActivityMain) mContext).getCurrentFragment();
		for (GroupMap groupMap : page.getGroupMaps()) {
			for (CustomEntity item : groupMap.getGroupItems()) {
				if (item instanceof FormItemInterface && ((FormItemInterface) item).getGroupIndex() == groupIndex
						&& ((FormItemInterface) item).getItemIndex() == itemIndex) {
					((StyledFrameFormLayout) ((FormItemInterface) item).getViewObject()).showFormError(true, message);
					return;
				}
			}
		}
		// A login action's "messageWrongLoginData" takes precedence over the server's message.
		page.showCrouton(CroutonColorsHelper.getRedStyle(), mParams.optString(Constants.JSON_KEY_MESSAGE_WRONG_LOGIN_DATA, message), false);
	}

	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		return null;
	}

	/**
	 * Holds the action and its context until the answer arrives, even if the page is left.
	 */
	private class SendTask extends AsyncTask<Void, Void, JSONObject> {
		private ApiCallStack mApiCallStack;
		private JSONArray mFormData;

		SendTask(ApiCallStack apiCallStack, JSONArray formData) {
			mApiCallStack = apiCallStack;
			mFormData = formData;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Always sent as POST, since formData can be long.
			return mApiCallStack.loadData(true, SharedPreferenceHelper.getInstance(mContext).getShouldBypassVarnish());
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			try {
				// loadData never returns null, so response needs no null check.
				JSONObject data = response.optJSONObject(Constants.JSON_KEY_DATA);
				JSONObject answerAction = data != null ? data.optJSONObject(Constants.JSON_KEY_ACTION) : null;
				// An "error" key only counts when there is no "data"; a response with both goes on
				// to the answer action.
				if (response.has(Constants.JSON_KEY_ERROR) && data == null) {
					((ActivityMain) mContext).getCurrentFragment().showCrouton(CroutonColorsHelper.getRedStyle(),
							mParams.optString(Constants.JSON_KEY_MESSAGE_SERVER_ERROR, mContext.getString(R.string.no_data)), false);
				} else if (answerAction != null && Constants.JSON_KEY_ACTION_SHOW_FORM_ERROR
						.equals(answerAction.optString(Constants.JSON_KEY_ACTION_NAME))) {
					showFormError(answerAction.getJSONObject(Constants.JSON_KEY_ACTION_PARAMS));
				} else {
					// a sent login form (username and password items) logs the user in; the page it
					// leads to shows the action's success message
					if (UserManager.getInstance(mContext).login(mFormData)) {
						SharedPreferenceHelper.getInstance(mContext).setApiReloadMessage(mParams.optString(Constants.JSON_KEY_MESSAGE_LOGIN_SUCCESFUL));
					}
					onFormSent(answerAction);
				}
			} catch (JSONException e) {
				// Any JSON failure in the answer is only logged; the user sees no message.
				e.printStackTrace();
			}
		}
	}
}
