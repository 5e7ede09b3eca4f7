package de.zenletra.appframework.actions;

import android.content.Context;

import com.oscard.app.R;

import de.zenletra.appframework.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Behaves like ActionshowTableView, but adds the app id to the params of the
 * API call.
 */
public class ActionremoteFunctionCall extends ActionshowTableView {

	public ActionremoteFunctionCall(Context pContext, JSONObject action)
			throws JSONException {
		super(pContext, action);
	}
	/**
	 * Setter for parsing and add app specific variables for this type of action.
	 */
	@Override
	public void setParams(JSONObject jsonObject) throws JSONException {
		
		if(jsonObject.has(Constants.JSON_KEY_API_CALL)){
			
			JSONObject apiCallObj = jsonObject.getJSONObject(Constants.JSON_KEY_API_CALL);
			
			
			if(apiCallObj.has(Constants.JSON_KEY_PARAMS)){
				
				JSONObject param = apiCallObj.getJSONObject(Constants.JSON_KEY_PARAMS);
				
				// Adds appId in place. Without "apiCall.params" the JSON is passed on without
				// appId.
				param.put(Constants.PARAM_APP_ID, mContext.getString(R.string.appId));
				
				apiCallObj.put(Constants.JSON_KEY_PARAMS, param);
				jsonObject.put(Constants.JSON_KEY_API_CALL, apiCallObj);
				
			}
		}
		
		super.setParams(jsonObject);		
	}
}
