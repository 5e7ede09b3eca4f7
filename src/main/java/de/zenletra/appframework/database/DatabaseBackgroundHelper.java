/*
 * Writes one API call's JSON answer into the local database off the UI thread, keyed by the call's
 * description. The result is the value returned by insertContent, or 0 when an exception occurred;
 * onPostExecute ignores it.
 */
package de.zenletra.appframework.database;

import android.content.Context;
import android.os.AsyncTask;

/**
 * for inserting data about an api call into the internal database
 */
public class DatabaseBackgroundHelper extends AsyncTask<Void, Void, Long> {

    private Context mContext;
    private String mApiCall = "";
    private String mJsonData = "";

    public DatabaseBackgroundHelper(Context context, String apiCall, String jsonData) {
        this.mContext = context;
        this.mApiCall = apiCall;
        this.mJsonData = jsonData;
    }

    @Override
    protected Long doInBackground(Void... params) {
        long result = 0;
        try {
            // A fresh DatabaseManager is opened and closed for each write; an exception skips the
            // close and is only printed.
            DatabaseManager databaseManager = new DatabaseManager(mContext);
            result = databaseManager.insertContent(mApiCall, mJsonData);
            databaseManager.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onPostExecute(Long result) {

    }
}
