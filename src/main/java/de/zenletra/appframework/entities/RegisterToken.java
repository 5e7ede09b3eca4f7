/*
 * Builds the parameters for the "registerToken" API call from the app id, app version, stored push
 * token and device type. Login data is added, and the request switched to POST, only when the user
 * manager reports something other than "[{}]".
 */
package de.zenletra.appframework.entities;

import android.app.Activity;
import android.content.Context;

import de.zenletra.appframework.helper.DisplaySizeHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.helper.UserManager;
import de.zenletra.appframework.helper.VersionHelper;

import java.util.HashMap;

public class RegisterToken extends CustomEntity {

    private String mData = "";

    public void initApiCallParams(Context context) {
        // A new map is built on every call, so the parameters reflect the token and login state at
        // call time.
        mApiCalls = new HashMap<String, HashMap<String, String>>();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", App.getInstance(context).getAppIdAsString());
        params.put("version", VersionHelper.getAppVersion(context));
        params.put("type", "android");

        // Falls back to an empty token when none has been stored.
        String pushToken = SharedPreferenceHelper.getInstance(context).getString("pushToken", "");

        params.put("token", pushToken);
        params.put("os", "android");
        params.put("deviceType", DisplaySizeHelper.getDeviceType(context));

        // When this check fails, the POST flag is left as it was, not reset.
        if(!(UserManager.getInstance(context).getAuthentificationData().equals("[{}]"))) {
            params.put("loginData", UserManager.getInstance(context).getAuthentificationData());
            setIsPostRequest(true);
        }

        mApiCalls.put("registerToken", params);
    }

    @Override
    public void initApiCallParams(Activity activity, final boolean isOfflineCall, boolean reloadingData) {
        initApiCallParams(activity.getApplicationContext());
    }

    public void setData(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "";
    }
}
