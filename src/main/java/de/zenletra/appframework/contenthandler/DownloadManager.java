/*
 * Runs one API request, or a batch of them, on a background thread and turns the JSON answer into
 * an entity object. doInBackground asks each given entity for its calls and puts them into one
 * ApiCallStack. For Activity contexts it also records each call's description in mApiCalls as its
 * database key. It then loads the answer and, per entity, either caches the answer through
 * DatabaseBackgroundHelper or swaps in the cached copy from DatabaseManager. setCustomEntity
 * builds the result into mCEntity, and onPostExecute hands it to the callback, so
 * setIsOfflineCall, setCallback and setFilterCall must be called before execute.
 */
package de.zenletra.appframework.contenthandler;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.oscard.app.R;

import de.zenletra.apiclient.ApiCallStack;
import de.zenletra.apiclient.enities.Method;
import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.AppFrameworkApplication;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.callbacks.AsyncCallback;
import de.zenletra.appframework.database.DatabaseBackgroundHelper;
import de.zenletra.appframework.database.DatabaseManager;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.EntityManager;
import de.zenletra.appframework.entities.ListWithMapAndPOIsItem;
import de.zenletra.appframework.entities.Page;
import de.zenletra.appframework.entities.Pois;
import de.zenletra.appframework.entities.RegisterToken;
import de.zenletra.appframework.fragments.FragmentgetPois;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager extends AsyncTask<CustomEntity, Void, Void> {

    private Context mContext;
    /**
     * Read from preferences in the constructors; it stays null if that fails, which is why every
     * use below checks it for null first.
     */
    private Config mConfig;

    private CustomEntity mCEntity;
    private AsyncCallback mCallback;
    /**
     * Passed to the entities when they build their call parameters and copied onto the resulting
     * entity.
     */
    private boolean mIsReloadingData = false;
    /**
     * When true, a ListWithMapAndPOIsItem answer is always parsed normally instead of being
     * replaced by an empty placeholder.
     */
    private boolean mFilterCall;

    private ApiCallStack mApiCallStack;
    /**
     * One string per request, the text of the entity's call map, used as the database key; entry i
     * belongs to the i-th item of a batch answer. Only filled for Activity contexts.
     */
    private ArrayList<String> mApiCalls = new ArrayList<String>();
    private boolean mIsOfflineCall = false;
    /**
     * All entities passed to execute; only an offline call uses more than the first.
     */
    private CustomEntity[] mEntities;

    /**
     * Any failure while reading the stored config is only printed, leaving mConfig null.
     */
    public DownloadManager(Context context) {
        mContext = context;
        try {
            mConfig = (Config) SharedPreferenceHelper.getInstance(mContext).getCustomEntity(mContext, Constants.CALLS_GET_CONFIG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the one-argument constructor, but also marks the download as a reload.
     */
    public DownloadManager(Context context, boolean reloadingData) {
        mIsReloadingData = reloadingData;
        mContext = context;
        try {
            mConfig = (Config) SharedPreferenceHelper.getInstance(mContext).getCustomEntity(mContext, Constants.CALLS_GET_CONFIG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method basically setup some globals for the api call.
     * the api call is executed in the background.
     */
    protected void insertCallData() {
        // Only an Activity context lets the entity fill its own parameters and records a database
        // key; with any other context only a RegisterToken gets parameters, and mApiCalls stays
        // empty.
        if (mContext instanceof Activity) {
            mCEntity.initApiCallParams((Activity) mContext, mIsOfflineCall, mIsReloadingData);
            mApiCalls.add(mCEntity.getApiCalls().toString());
        } else {
            if (mCEntity instanceof RegisterToken) {
                ((RegisterToken) mCEntity).initApiCallParams(mContext);
            }
        }

        // Each map entry becomes one Method named by its key. For example, {"getPage": {"id": "5",
        // "lang": null}} adds one call getPage carrying only id.
        HashMap<String, HashMap<String, String>> calls = mCEntity.getApiCalls();
        for (Map.Entry<String, HashMap<String, String>> entry : calls.entrySet()) {
            Method method = new Method();
            String key = entry.getKey();
            method.setName(key);

            HashMap<String, String> map = entry.getValue();
            for (Map.Entry<String, String> params : map.entrySet()) {
                // Parameters whose value is null or the literal text "null" are dropped from the request.
                if (!String.valueOf(params.getValue()).equals("null")) {
                    method.putParam(params.getKey(), params.getValue());
                }
            }
            // Expects mApiCallStack to exist already; the callers create it with initApiCallStack
            // before this runs.
            mApiCallStack.addCallToStackWithMethod(method);
        }
    }

    /**
     * All entities share one stack, so the whole batch goes out as one request. With a
     * non-Activity context no calls are added at all.
     */
    protected void insertBatchCallData() {
        mApiCallStack = initApiCallStack();
        if (mContext instanceof Activity) {

            for (int i = 0; i < mEntities.length; i++) {
                // mCEntity is left on the last entity, and its isPostRequest later picks the
                // request type for the whole batch.
                mCEntity = mEntities[i];
                insertCallData();
            }
        }
    }

    @Override
    protected Void doInBackground(CustomEntity... params) {
        mEntities = params;
        if (mIsOfflineCall) {
            insertBatchCallData();
        } else {
            // Only the first entity is used for a normal call; any further parameters are ignored.
            mCEntity = params[0];
            mApiCallStack = initApiCallStack();
            insertCallData();
        }

        // Blocks this background thread until the answer arrives; the cache-bypass flag comes from
        // preferences.
        JSONObject result = mApiCallStack.loadData(mCEntity.isPostRequest(), SharedPreferenceHelper.getInstance(mContext).getShouldBypassVarnish());

        // An answer holding the array key is treated as a batch, one item per call in order;
        // anything else is read as one entity.
        if (result.has(Constants.JSON_KEY_ARRAY)) {
            handleBatchResult(result);
        } else {
            handleSingleResult(result);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        try {
            if (mContext instanceof Activity && mCallback != null) {
                mCallback.setCustomEntity(mCEntity);
                if (mCallback instanceof BackgroundFetcher) {
                    ((BackgroundFetcher) mCallback).loadNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a result of a api call, if the result is a JSONArray
     * @param result The array of all JSON Results
     */
    private void handleBatchResult(JSONObject result) {
        try {
            JSONArray jsonArray = (JSONArray) result.get(Constants.JSON_KEY_ARRAY);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // Fresh data is cached only when the config enables offline functionality, the
                // context is an Activity, the item is not empty and the whole answer has no error
                // key; otherwise the cached copy is used.
                if (mConfig != null && mConfig.getGlobalInformation().isOfflineFunctionalityEnabled() && mContext instanceof Activity && item.length() > 0 && !result.has("error")) {
                    // The write runs as its own asynchronous task, so this loop does not wait for
                    // it.
                    new DatabaseBackgroundHelper(mContext, mApiCalls.get(i), item.toString()).execute();
                } else {
                    // use data from db
                    if (mApiCalls.size() > 0) {
                        DatabaseManager databaseManager = new DatabaseManager(mContext);
                        CustomEntity ce = databaseManager.queryContent(mApiCalls.get(i));

                        if (ce != null) {
                            // If no cached copy exists, the fresh item, possibly empty or an
                            // error, is used unchanged.
                            item = ce.getAsJsonObject();
                        }
                        databaseManager.close();
                    }
                }

                // The entity name comes from the item's method, the call key is the database key.
                setCustomEntity(item, EntityManager.createCustomEntity(item.getString("method")).getClass().getSimpleName(), mApiCalls.get(i));
            }
        } catch (Exception e) {
            // Any exception ends the whole loop, so items after a failing one are not turned into
            // entities.
            e.printStackTrace();
        }
    }

    /**
     * Handles a result of a api call, if the result is a JSONObject (one single entity)
     * @param result The JSON Result
     */
    public void handleSingleResult(JSONObject result) {
        try {
            // Uses the same caching condition as a batch item, applied to the whole answer.
            if (mConfig != null && mConfig.getGlobalInformation().isOfflineFunctionalityEnabled() && mContext instanceof Activity && result.length() > 0 && !result.has("error")) {
                // Without a recorded call key, as with non-Activity contexts, the answer is not
                // cached.
                if (!mApiCalls.isEmpty()) {
                    new DatabaseBackgroundHelper(mContext, mApiCalls.get(0), result.toString()).execute();
                }
            } else {
                // use data from db
                if (mApiCalls.size() > 0) {
                    DatabaseManager databaseManager = new DatabaseManager(mContext);
                    CustomEntity ce = databaseManager.queryContent(mApiCalls.get(0));

                    if (ce != null) {
                        result = ce.getAsJsonObject();
                    }
                    databaseManager.close();
                }
            }
            // Falls back to the entity's class name when no call key was recorded.
            String dbKey = mCEntity.getClass().getSimpleName();

            if (mApiCalls.size() > 0) {
                dbKey = mApiCalls.get(0);
            }
            setCustomEntity(result, mCEntity.getClass().getSimpleName(), dbKey);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With an Activity context, this builds a new entity into mCEntity and stores the JSON in
     * preferences under name. With any other context, it only stores the JSON under the current
     * entity's class name.
     */
    private void setCustomEntity(JSONObject jsonObject, String name, String dbKey) throws JSONException {
        if (mContext instanceof Activity) {
            // For LastChange the stored copy is saved as "Previous..." and the entity is built
            // from that stored copy, not from the new response; a good new response is saved over
            // it further down.
            if (("get" + name).equals("getLastChange")) {
                // keep the previously stored last-change data before it is overwritten below
                // (an empty object on the first run, when an error answer is delivered as such)
                JSONObject json = new JSONObject(SharedPreferenceHelper.getInstance(mContext).getString(name, "{}"));
                SharedPreferenceHelper.getInstance(mContext).saveEntityAsJSON("Previousget" + name, json);
                // This branch is for the entity class named LastChange. The entity comes from the
                // new answer only when nothing was stored yet and that answer is an error.
                mCEntity = EntityManager.getInstance(mContext).initWithData(json.length() == 0 && jsonObject.has("error") ? jsonObject : json);

            } else if (jsonObject.toString().contains("ListWithMapAndPOIsItem") && !mFilterCall && !(!(mContext instanceof ActivityMain) || ((ActivityMain) mContext).getCurrentFragment() instanceof FragmentgetPois)) {
                // An empty placeholder is used, so the answer is not parsed into list data here.
                mCEntity = new ListWithMapAndPOIsItem();
            } else {
                // The entity type is chosen by EntityManager from the JSON itself.
                mCEntity = EntityManager.getInstance(mContext).initWithData(jsonObject);
            }

            // A Page that opts out of local storage has its cached row removed and is not written
            // to preferences; neither is an error answer.
            if (mCEntity instanceof Page && !((Page) mCEntity).isSaveToLocalStorage()) {
                DatabaseManager databaseManager = new DatabaseManager(mContext);
                databaseManager.removeContent(dbKey);
            } else if (!jsonObject.has("error")) {
                SharedPreferenceHelper.getInstance(mContext).saveEntityAsJSON(name, jsonObject);
            }

            // If no entity could be built, a blank instance of the named class is used and flagged
            // invalid.
            if (mCEntity == null) {
                mCEntity = getObjectByClass(name);
                mCEntity.setIsValid(false);
            }

            // The raw JSON passed in is always attached, including the new answer in the
            // LastChange case, where the entity was built from the stored copy.
            mCEntity.setJsonObject(jsonObject);
            mCEntity.setIsApiCall(true);
            mCEntity.setReloadingData(mIsReloadingData);

            // Only offline batch downloads queue the entity's images for prefetching.
            if (mIsOfflineCall) {
                extractImageData(mCEntity);
            }

        } else {
            SharedPreferenceHelper.getInstance(mContext).saveEntityAsJSON(mCEntity.getClass().getSimpleName(), jsonObject);
            // the server has taken the push token (PushRegistrationIntentService)
            if (mCEntity instanceof RegisterToken && !jsonObject.has("error")) {
                // Marks registration done by storing the current push token as the registered
                // value; an error answer leaves the old value in place.
                SharedPreferenceHelper.getInstance(mContext).saveString(Constants.PREFS_GCM_REGISTERED, SharedPreferenceHelper.getInstance(mContext).getString(Constants.PREFS_PUSH_TOKEN, ""));
            }
        }
    }

    /**
     * Only Page and Pois entities yield images; the set drops duplicates, and null or empty
     * entries are skipped.
     */
    private void extractImageData(CustomEntity ce) {
        Set<String> images = new HashSet<String>();
        if (ce instanceof Page) {
            images = ((Page) ce).extractImagesFromPage();
        } else if (ce instanceof Pois) {
            images = ((Pois) ce).getImagesFromEntity();
        }

        for (String image : images) {
            if (image != null && !image.isEmpty()) {
                ImageBackgroundFetcher.getInstance(mContext).addImageToLoadingQueue(image);
            }
        }
    }

    /**
     * dynamically finds the right object by the string className
     *
     * @param className the Classname of the wanted Entity
     * @return a new instance of the entity, or null if it could not be created
     */
    public CustomEntity getObjectByClass(String className) {
        CustomEntity object = null;
        try {
            // The class must sit in the entities package and have a public no-argument
            // constructor; any failure is printed and null is returned.
            Class<?> entityClass = Class.forName(Constants.ENTITIES_PACKAGE + className);
            Class<?>[] param = new Class[1];
            param[0] = Context.class;
            object = (CustomEntity) entityClass.getConstructor(new Class[]{}).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * In test mode, the dev-server preference (default true) picks the dev or live test key, token
     * and URL; otherwise the release resources are used. The API version always comes from the
     * same resource.
     */
    public ApiCallStack initApiCallStack() {
        String apiKey;
        String apiToken;
        String apiBaseUrl;

        String apiVersion = this.mContext.getString(R.string.apiVersion);

        if (AppFrameworkApplication.isTestMode(mContext)) {
            SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(mContext);
            if (prefs.getBoolean(Constants.TEST_MODE_PREF_IS_DEV_SERVER, true)) {

                apiKey = this.mContext.getString(R.string.test_mode_dev_api_key);
                apiToken = this.mContext.getString(R.string.test_mode_dev_api_token);
                apiBaseUrl = this.mContext.getString(R.string.test_mode_dev_server_url);
            } else {
                apiKey = this.mContext.getString(R.string.test_mode_live_api_key);
                apiToken = this.mContext.getString(R.string.test_mode_live_api_token);
                apiBaseUrl = this.mContext.getString(R.string.test_mode_live_server_url);
            }
        } else {
            apiKey = this.mContext.getString(R.string.apiKey);
            apiToken = this.mContext.getString(R.string.apiToken);
            apiBaseUrl = this.mContext.getString(R.string.apiBaseUrl);
        }

        return new ApiCallStack(apiKey, apiToken, apiVersion, apiBaseUrl);
    }

    /**
     * Must be set before execute, since doInBackground reads it to choose between the batch and
     * single paths.
     */
    public void setIsOfflineCall(boolean isOfflineCall) {
        this.mIsOfflineCall = isOfflineCall;
    }

    /**
     * Must be set before execute, since onPostExecute reads it on the UI thread.
     */
    public void setCallback(AsyncCallback callback) {
        this.mCallback = callback;
    }

    public void setFilterCall(boolean filterCall) {
        this.mFilterCall = filterCall;
    }
}
