/*
 * Stores the server-side identifier record (identifier string, creation timestamp text and a "new"
 * flag) and builds the request parameters for the "getUniqueIdentifier" API call.
 * initApiCallParams replaces mApiCalls with a map holding that single call. Login data is added,
 * and the request switched to POST, only when stored authentication data exists.
 * getCreateDateAsLong turns the stored timestamp text into epoch milliseconds.
 */
package de.zenletra.appframework.entities;

import android.app.Activity;

import de.zenletra.appframework.helper.DisplaySizeHelper;
import de.zenletra.appframework.helper.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UniqueIdentifier extends CustomEntity{

    private String mUniqueIdentifier;
    private String mCreateDate;
    private boolean mIsNew;

    @Override
    public void initApiCallParams(Activity context,boolean isOfflineCall,boolean reloadingData) {
        // A new map on each call, so parameters from an earlier call never carry over.
        mApiCalls = new HashMap<String, HashMap<String,String>>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", App.getInstance(context).getAppIdAsString());
        params.put("os", "android");
        params.put("deviceType", DisplaySizeHelper.getDeviceType(context));
        // The literal "[{}]" is treated as "no login data". In that case the request type is left
        // unchanged rather than forced back to GET.
        if(!UserManager.getInstance(context).getAuthentificationData().equals(String.valueOf("[{}]"))) {
            params.put("loginData", UserManager.getInstance(context).getAuthentificationData());
            setIsPostRequest(true);
        }
        // Sent even when no identifier was set yet; HashMap accepts the null value.
        params.put("identifier",mUniqueIdentifier);
        mApiCalls.put("getUniqueIdentifier", params);
    }

    public UniqueIdentifier() {
    }

    @Override
    public String toString() {
        String temp = "Identifier:"+mUniqueIdentifier +
                ", created:" + mCreateDate+
                ", isNew:" + mIsNew;
        return temp;
    }

    public void setIsNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.mUniqueIdentifier = uniqueIdentifier;
    }

    public String getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    public void setCreateDate(String createDate) {
        this.mCreateDate = createDate;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    // Parses the create date and returns it in milliseconds, or 0 if it can't be parsed
    public long getCreateDateAsLong() {
        // The text must match this pattern exactly. It is read in the device's default time zone,
        // so the same text gives different milliseconds in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;

        try {
            // A null or malformed mCreateDate throws here. The catch then leaves time at 0.
            Date mDate = sdf.parse(this.mCreateDate);
            time = mDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
}
