package de.zenletra.appframework.actions;

import android.content.Context;

import com.oscard.app.R;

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
		
		// tempObj is the same object as jsonObject, so the caller's JSON is changed too.
		JSONObject tempObj = jsonObject;
		
		if(jsonObject.has("apiCall")){
			
			JSONObject apiCallObj = jsonObject.getJSONObject("apiCall");
			
			
			if(apiCallObj.has("params")){
				
				JSONObject param = apiCallObj.getJSONObject("params");
				
				// Adds appId in place. Without "apiCall.params" the JSON is passed on without
				// appId.
				param.put("appId", mContext.getString(R.string.appId));
				
				apiCallObj.put("params", param);
				tempObj.put("apiCall", apiCallObj);
				
			}
		}
		
		super.setParams(tempObj);		
	}
}
