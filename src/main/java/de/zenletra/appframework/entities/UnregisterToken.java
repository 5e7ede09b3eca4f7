/*
 * Builds the parameters for the "unregisterToken" API call: app id, app version, platform and the
 * stored push token, plus login data as a POST when a user is logged in. mData only holds a string
 * through its getter and setter and is not used in the request.
 */
package de.zenletra.appframework.entities;

import android.app.Activity;

import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.helper.UserManager;
import de.zenletra.appframework.helper.VersionHelper;

import java.util.HashMap;

public class UnregisterToken extends CustomEntity {

	private String mData ="";

	@Override
    public void initApiCallParams(Activity context,boolean isOfflineCall,boolean reloadingData) {
    	mApiCalls = new HashMap<String, HashMap<String,String>>();
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("appId", App.getInstance(context).getAppIdAsString());
    	params.put("version", VersionHelper.getAppVersion(context));
    	params.put("type", "android");
        // Falls back to an empty string when no token was ever stored, so the call is still built
        // with an empty token.
        String token = SharedPreferenceHelper.getInstance(context).getString("pushToken", "");
    	params.put("token", token);
    	// Same login rule as the other entities: anything other than "[{}]" counts as logged in
    	// and makes the call a POST.
    	if(!UserManager.getInstance(context).getAuthentificationData().equals("[{}]")) {
			params.put("loginData", UserManager.getInstance(context).getAuthentificationData());
			setIsPostRequest(true);
		}
    	mApiCalls.put("unregisterToken", params);
    }
    
    @Override
    public String toString() {
    	// Returns an empty string, so logging this entity shows nothing.
    	return "";
    }

	public void setData(String data) {
		this.mData = data;
	}

	public String getData() {
		return mData;
	}

}
