/*
 * Handles a like-button tap: it builds one API method from the action's api_call params and raises
 * the shown like count by one at once. It then disables the button and, when online, sends the
 * call in a background task. When the server answers that the data was updated, a preference keyed
 * by the row id is set to true. Nothing changes the button back if the call fails or the device is
 * offline.
 */
package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.apiclient.ApiCallStack;
import de.zenletra.apiclient.enities.Method;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.contenthandler.DownloadManager;
import de.zenletra.appframework.helper.ConnectionChangeReceiver;
import de.zenletra.appframework.helper.ConnectionHelper;
import de.zenletra.appframework.helper.DisplaySizeHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.helper.UserManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes an API call and uses the response.
 */
public class ActionremoteFunctionCallLikeButtonClicked extends Action {

	private ArrayList<String> mStrHideItems;
	private ConnectionChangeReceiver mNetworkChangeReceiver;

	public ActionremoteFunctionCallLikeButtonClicked(Context pContext,
			JSONObject action) throws JSONException {
		super(pContext, action);
		
	}

	@Override
	public void click(View view) throws JSONException,
			IllegalArgumentException {

		// A new DownloadManager and call stack are built for every tap.
		DownloadManager downloadManager = new DownloadManager(view.getContext());
		ApiCallStack apiCallStack = downloadManager.initApiCallStack();
		String buttonId = "";

		Method method = new Method();
		// Throws JSONException when params, api_call or method is missing, before the button is
		// touched.
		method.setName(this.mAction.getJSONObject(Constants.JSON_KEY_PARAMS)
				.getJSONObject(Constants.JSON_KEY_API_CALL).getString(Constants.JSON_KEY_METHOD));

		JSONObject apiParams = this.mAction.getJSONObject(Constants.JSON_KEY_PARAMS)
				.getJSONObject(Constants.JSON_KEY_API_CALL).getJSONObject(Constants.JSON_KEY_PARAMS);

		// Every key, including "parameters", is copied as a string parameter.
		Iterator<?> keys = apiParams.keys();

		while (keys.hasNext()) {
			String key = (String) keys.next();
			method.putParam(key, apiParams.getString(key));
		}
		
		// quick and dirty way to get the apicall params
		String[] apiCallParameters = apiParams.getString("parameters").split(",");
		
		// Splits "parameters" on commas and takes the text after the first colon of the piece
		// naming unique_row_id, minus quotes. Example: {"unique_row_id":"42","a":"1"} gives piece
		// {"unique_row_id":"42" and then 42. With no match, buttonId stays empty and nothing is
		// saved later.
		for(int j = 0; j < apiCallParameters.length; j++) {
			if(apiCallParameters[j].contains("unique_row_id")) {
				buttonId = apiCallParameters[j].split(":")[1].replace("\"", "");
			}
		}
		
		// quick fix to add os param
		method.putParam(Constants.PARAM_OS, Constants.PARAM_OS_ANDROID);

		// send device type
		method.putParam(Constants.PARAM_DEVICE_TYPE,
				DisplaySizeHelper.getDeviceType(view.getContext()));
		
		// The new count is shown before the server answers. Example: count 4 and text
		// "[likes_count] Likes" give "5 Likes".
		Integer count = this.mAction.getJSONObject(Constants.JSON_KEY_PARAMS).getInt("count") + 1;
		String text = this.mAction.getJSONObject(Constants.JSON_KEY_PARAMS).getString("text");
		String buttonText = text.replace("[likes_count]", count + "");
		
		TextView button1View = (TextView) view.findViewById(R.id.button1);
		button1View.setText(buttonText);
		button1View.setTypeface(button1View.getTypeface(), Typeface.BOLD);
		// Removing the listener blocks a second like from this view.
		button1View.setOnClickListener(null);


		// Login data is only sent when it differs from the empty JSON array constant.
		if (!UserManager.getInstance(view.getContext()).getAuthentificationData().equals(Constants.EMPTY_JSON_ARRAY)) {
			method.putParam(Constants.PARAM_LOGIN_DATA, UserManager.getInstance(view.getContext())
					.getAuthentificationData());
		}

		apiCallStack.addCallToStackWithMethod(method);

		AsyncDataLoader loader = new AsyncDataLoader(view.getContext(), apiCallStack, buttonId);
		
		// Offline, no request is sent, but the button already shows the raised count.
		if (ConnectionHelper.isOnline(view.getContext())) {
			loader.execute();
		} 

	}

	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		return null;
	}

	// Async Task - uses an apicallstack to get the data
	private static class AsyncDataLoader extends
			AsyncTask<Void, Void,JSONObject> {
		private Context mContext;
		private static ArrayList<Integer> formIdsInProgress = new ArrayList<Integer>();
		private ApiCallStack mApiCallStack;
		private String mButtonId;

		public AsyncDataLoader(Context context, ApiCallStack apiCallStack, String buttonId) {
			this.mContext = context;
			this.mApiCallStack = apiCallStack;
			this.mButtonId = buttonId;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			return mApiCallStack.loadData(true, SharedPreferenceHelper.getInstance(mContext)
					.getShouldBypassVarnish());
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			
			try {
				// Saves only when a response arrived, its data.updated is true and a row id was
				// found. Missing keys throw JSONException, which is caught, so nothing is stored.
				if(json != null && json.getJSONObject(Constants.JSON_KEY_DATA).getBoolean("updated") && mButtonId.length() > 0) {
					SharedPreferenceHelper.getInstance(this.mContext).saveBoolean(mButtonId, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
					
		}

	}
	
}
