/*
 * Loads app entities through DownloadManager tasks and routes each result to a handler chosen by
 * its type. Most loads first offer a cached copy from the database through
 * handleCustomEntityFromDatabase, then start a download whose answer comes back through
 * setCustomEntity. Start-up runs from loadLastChange into handleLastChangeData, which decides
 * whether Config and Navigation are fetched again. handleConfigData can go on to the changelog and
 * the unique identifier for in-app purchases. Pending-loader counts are forwarded to the static
 * context, which getInstance sets and every other method uses.
 */
package de.zenletra.appframework.contenthandler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.ActivitySplash;
import de.zenletra.appframework.AppFrameworkApplication;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.ApiAction;
import de.zenletra.appframework.callbacks.AsyncCallback;
import de.zenletra.appframework.database.DatabaseManager;
import de.zenletra.appframework.database.InAppPurchaseDatabaseManager;
import de.zenletra.appframework.entities.Changelog;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.entities.CustomEntityError;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.EntityManager;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.entities.LastChange;
import de.zenletra.appframework.entities.Navigation;
import de.zenletra.appframework.entities.OfflineCalls;
import de.zenletra.appframework.entities.Page;
import de.zenletra.appframework.entities.PushAbo;
import de.zenletra.appframework.entities.PushDetails;
import de.zenletra.appframework.entities.RegisterToken;
import de.zenletra.appframework.entities.TabBarItem;
import de.zenletra.appframework.entities.TableTextItem;
import de.zenletra.appframework.entities.UniqueIdentifier;
import de.zenletra.appframework.fragments.FragmentgetPage;
import de.zenletra.appframework.helper.ConnectionHelper;
import de.zenletra.appframework.helper.CroutonColorsHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.helper.UserManager;
import de.zenletra.appframework.helper.VersionHelper;
import de.zenletra.appframework.views.ImageViewWithUrl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentManager implements AsyncCallback {

    /**
     * Cached configuration from shared preferences. It is read again before a database lookup
     * whenever it is null.
     */
    private static Config sConfig;

    /**
     * Replaced on every getInstance call, so all later work uses the activity passed most
     * recently.
     */
    private static Activity sContext;

    private static ContentManager sInstance;

    private static DatabaseManager sDatabaseManager;

    /**
     * Set by getPushDetails and read by handlePushDetailsData to decide whether the push dialog is
     * shown.
     */
    private boolean mShowPushDialog = false;

    private boolean mAutomaticAction = false;

    /**
     * Set by loadNavigation and cleared by handleNavigationData. While true, no pending loader is
     * added or finished for the navigation load, and the drawer goes back to its first element.
     */
    private boolean mBecauseOfLogin = false;

    private ContentManager() {
        sConfig = (Config) SharedPreferenceHelper.getInstance(sContext).getCustomEntity(
                sContext, Constants.CALLS_GET_CONFIG);
    }

    /**
     * Creates the single instance once, then on every call swaps in the given activity and a new
     * DatabaseManager for it.
     */
    public static ContentManager getInstance(Activity context) {
        if (sInstance == null) {
            sInstance = new ContentManager();
        }
        sContext = context;
        sDatabaseManager = new DatabaseManager(sContext);
        return sInstance;
    }

    /**
     * Starts the start-up chain. The answer comes back through setCustomEntity to
     * handleLastChangeData.
     */
    public void loadLastChange() {
        LastChange lc = new LastChange();
        DownloadManager dm = new DownloadManager(sContext);
        dm.setCallback(this);
        dm.execute(lc);
    }

    public void registerPushAbo() {
        PushAbo pa = new PushAbo();
        ((ActivityMain) sContext).getCurrentFragment().showLoadingDialog();
        DownloadManager dm = new DownloadManager(sContext);
        dm.setCallback(this);
        dm.execute(pa);
    }

    public void loadOfflineCalls(AsyncCallback callback) {
        OfflineCalls oc = new OfflineCalls();
        DownloadManager dm = new DownloadManager(sContext);
        // The answer goes straight to the given callback, not through this manager's
        // setCustomEntity.
        dm.setCallback(callback);
        dm.execute(oc);
    }

    public void loadContent(AsyncCallback callback, String className) {
        loadContent(callback, className, true);
    }

    public void loadContent(AsyncCallback callback, String className, boolean isReloadingData) {
        loadContent(callback, className, isReloadingData, false);
    }

    public void loadContent(AsyncCallback callback, String className, boolean isReloadingData,
            boolean isFilterCall) {
        try {
            // The class is looked up by name in the entities package and needs a public
            // no-argument constructor. Any reflection or cast failure is caught and only printed,
            // so nothing is loaded.
            Class<?> entity = Class.forName(Constants.ENTITIES_PACKAGE + className);
            CustomEntity ce = (CustomEntity) entity.getConstructor().newInstance();
            // The cache is read when offline functionality is on and this is not a reload, or when
            // reloading while offline. For example, with offline functionality off, a reload while
            // offline hands the callback an empty Page from the cache step; a FragmentgetPage
            // callback then also gets the no_data crouton below.
            if ((ActivityMain.getConfig().getGlobalInformation().isOfflineFunctionalityEnabled() && !isReloadingData) ||
                    (isReloadingData && !ConnectionHelper.isOnline(sContext))) {
                handleCustomEntityFromDatabase(ce, callback, isReloadingData, false);
            }
            // Whenever the device is online a download follows. So with offline functionality on,
            // the callback can get the cached entity first and the fresh one later.
            if (ConnectionHelper.isOnline(sContext)) {
                DownloadManager downloadManager = new DownloadManager(sContext, isReloadingData);
                downloadManager.setCallback(callback);
                downloadManager.setFilterCall(isFilterCall);
                downloadManager.execute(ce);
            } else if ((callback instanceof FragmentgetPage) && !ActivityMain.getConfig().getGlobalInformation().isOfflineFunctionalityEnabled()) {
                ((FragmentgetPage) callback).showCrouton(CroutonColorsHelper.getRedStyle(), R.string.no_data);
                ((ActivityMain) sContext).setSupportProgressBarIndeterminateVisibility(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getPushDetails(Context context, boolean showPushDialog) {
        PushDetails pd = new PushDetails();
        // Read when the answer reaches handlePushDetailsData.
        mShowPushDialog = showPushDialog;
        DownloadManager dm = new DownloadManager(context);
        dm.setCallback(this);
        dm.execute(pd);
    }

    public static void registerPushToken(Context context) {
        // Registers when authentication is off, when it is on and the stored authentication data
        // is not "[{}]", or when anonymous users may register for push. For example, with
        // authentication on, data "[{}]" and anonymous registration off, nothing is sent.
        if (!ActivityMain.getConfig().getGlobalInformation().isAuthentificationEnabled() ||
                (ActivityMain.getConfig().getGlobalInformation().isAuthentificationEnabled() &&
                        !UserManager.getInstance(sContext).getAuthentificationData().equals(
                        "[{}]") || (ActivityMain.getConfig().getGlobalInformation().isAuthentificationEnabled() &&
                        ActivityMain.getConfig().getGlobalInformation().isRegisterAnonymousUserForPush()))) {
            Log.d("debug", "registerPushtoken");

            RegisterToken rt = new RegisterToken();
            DownloadManager dm = new DownloadManager(context);
            // No callback is set, so the answer never reaches setCustomEntity.
            dm.execute(rt);
        }
    }

    @Override
    public void addPendingLoader() {
        ((AsyncCallback) sContext).addPendingLoader();
    }

    @Override
    public void addPendingLoader(int n) {
        ((AsyncCallback) sContext).addPendingLoader(n);
    }

    @Override
    public void finishPendingLoader(boolean result) {
        ((AsyncCallback) sContext).finishPendingLoader(result);
    }

    /**
     * Passes the given CustomEntity to the handler matching its type.
     *
     * @param ce the CustomEntity that will be handled at this method.
     */
    @Override
    public void setCustomEntity(CustomEntity ce) throws JSONException {
        // Branch order matters here. An error answer for the push-details call is caught before
        // the general error branch, so the push cleanup in handlePushDetailsData still runs, with
        // an empty PushDetails.
        if (ce == null && !ConnectionHelper.isOnline(sContext)) {
            finishPendingLoader(false);
        } else if (ce instanceof CustomEntityError && Constants.CALLS_GET_PUSH_DETAILS.equals(ce.getAsJsonObject().optString("method"))) {
            handlePushDetailsData(new PushDetails());
        } else if (ce instanceof CustomEntityError || !ce.isValid() && (ce instanceof Config || ce instanceof Navigation)) {
            // the server answered with an error and the cache had nothing
            finishPendingLoader(false);
        } else if (ce.getClass().equals(LastChange.class)) {
            // Dispatch compares exact classes. A subclass of these entities, or any other type
            // such as Page, matches no branch and is ignored.
            handleLastChangeData((LastChange) ce);
        } else if (ce.getClass().equals(Config.class)) {
            handleConfigData((Config) ce);
        } else if (ce.getClass().equals(Navigation.class)) {
            handleNavigationData((Navigation) ce);
        } else if (ce.getClass().equals(Changelog.class)) {
            handleChangelogData((Changelog) ce);
        } else if (ce.getClass().equals(PushDetails.class)) {
            handlePushDetailsData((PushDetails) ce);
        } else if (ce.getClass().equals(PushAbo.class)) {
            handlePushAboData((PushAbo) ce);
        } else if (ce.getClass().equals(UniqueIdentifier.class)) {
            handleUniqueIdentifierData((UniqueIdentifier) ce);
        }
    }

    /**
     * The given entity is the received one; it is compared with the copy saved in shared
     * preferences. A changed app version code forces every step. For example, on a first run the
     * saved code defaults to 0, so a version code of 12 counts as a change and is saved. Config
     * and Navigation are then fetched, and the activity is reloaded unless it is the splash
     * screen.
     */
    public void handleLastChangeData(LastChange storedLastChange) throws JSONException {
        boolean callConfig = false;
        boolean callNavigation = false;
        boolean reloadActivity = false;
        if (storedLastChange != null && storedLastChange.isValid()) {
            JSONObject json = new JSONObject(SharedPreferenceHelper.getInstance(sContext).
                    getEntityFromJSON(storedLastChange.getClass().getSimpleName()));
            LastChange currentLastChange = (LastChange) EntityManager.getInstance(sContext).
                    initWithData(json);

            //CheckAppUpdate
            boolean versionHasChanged = false;
            try {
                PackageInfo pInfo = sContext.getPackageManager().getPackageInfo(
                        sContext.getPackageName(), 0);
                int versionCode = pInfo.versionCode;
                if (versionCode != SharedPreferenceHelper.getInstance(sContext).
                        getInteger(Constants.PREFS_VERSION_CODE_APP, 0)) {
                    versionHasChanged = true;
                    SharedPreferenceHelper.getInstance(sContext).saveInteger(Constants.PREFS_VERSION_CODE_APP,
                            versionCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Config is fetched again when its "config" entry differs or the app runs in test
            // mode.
            if (versionHasChanged ||
                    currentLastChange == null ||
                    currentLastChange.getConfig() == null ||
                    !currentLastChange.getConfig().get("config").equals(
                            storedLastChange.getConfig().get("config")) ||
                    AppFrameworkApplication.isTestMode(sContext)) {
                callConfig = true;
            }
            // Navigation is also fetched again when no navigation JSON is saved at all.
            if (versionHasChanged ||
                    currentLastChange == null ||
                    currentLastChange.getConfig() == null ||
                    !currentLastChange.getConfig().get("nav_items").equals(
                            storedLastChange.getConfig().get("nav_items")) ||
                    SharedPreferenceHelper.getInstance(sContext).
                            getEntityFromJSON(Navigation.class.getSimpleName()).
                            equals("")) {
                callNavigation = true;
            }
            // A changed nav content reloads the activity's data and display below, except on the
            // splash screen.
            if (versionHasChanged ||
                    currentLastChange == null ||
                    currentLastChange.getConfig() == null ||
                    !storedLastChange.getNavContent().equals(currentLastChange.getNavContent())) {
                reloadActivity = true;
            }
        } else {

            // Without a valid answer, Config and Navigation are both loaded but the activity is
            // not reloaded.
            callConfig = true;
            callNavigation = true;

        }
        if (callConfig) {
            Config config = new Config();
            // This pending loader is finished in handleConfigData.
            addPendingLoader();
            handleCustomEntityFromDatabase(config, this, false, false);
            DownloadManager dm = new DownloadManager(sContext);
            dm.setCallback(this);
            dm.execute(config);
        }
        if (callNavigation) {
            loadNavigation(false, false);
        } else {
            try {
                // When Navigation is not fetched again, the saved JSON is passed to EntityManager
                // instead.
                JSONObject json = new JSONObject(SharedPreferenceHelper.getInstance(sContext).
                        getEntityFromJSON(Navigation.class.getSimpleName()));
                EntityManager.getInstance(sContext).initWithData(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!sContext.getClass().equals(ActivitySplash.class) && reloadActivity) {
            ((ActivityMain) sContext).loadData();
            ((ActivityMain) sContext).displayActivity();
        }
        // Reports success for any non-null answer, including one that was not valid.
        finishPendingLoader(storedLastChange != null);
    }

    public void loadNavigation(boolean becauseOfLogin, boolean automaticAction) {
        mBecauseOfLogin = becauseOfLogin;
        mAutomaticAction = automaticAction;
        Navigation nav = new Navigation();
        // After a login no loader is counted, matching handleNavigationData, which then finishes
        // none.
        if (!mBecauseOfLogin) {
            addPendingLoader();
        }
        handleCustomEntityFromDatabase(nav, this, false, false);
        DownloadManager dm = new DownloadManager(sContext);
        dm.setCallback(this);
        dm.execute(nav);
    }

    /**
     * Handles the data coming from the app information.
     *
     * @param currentConfig the current Configuration.
     * @throws JSONException
     */
    public void handleConfigData(Config currentConfig) throws JSONException {
        boolean configLoaded = true;
        ImageViewWithUrl icon = new ImageViewWithUrl(sContext);
        // These icon views exist only to have their URLs set; they stay local to this method.
        icon.setUrl(currentConfig.getIconForAccessoryView());
        ImageViewWithUrl routeIcon = new ImageViewWithUrl(sContext);
        routeIcon.setUrl(currentConfig.getIconForRouteView());
        // A non-zero version status starts a changelog load, counted here and finished in
        // handleChangelogData.
        if (currentConfig.getGlobalInformation().getVersionStatus() != 0) {
            Changelog cl = new Changelog();
            addPendingLoader();
            handleCustomEntityFromDatabase(cl, this, false, false);
            DownloadManager dm = new DownloadManager(sContext);
            dm.setCallback(this);
            dm.execute(cl);
        }

        if (currentConfig != null) {
            ActivityMain.setCurrentConfig(currentConfig);
            currentConfig.getGlobalInformation().initFontAvailability(sContext);
        }

        //check pUniqueIdentifier and update in app purchase database
        if (currentConfig.getInAppPurchases() != null && !currentConfig.getInAppPurchases().getAndroid().isEmpty()) {
            // With no saved unique identifier, the device's ANDROID_ID is sent, and unknown
            // purchases are added once handleUniqueIdentifierData gets the answer. Otherwise they
            // are added right away.
            if (SharedPreferenceHelper.getInstance(sContext).getString("uniqueIdentifier", "").equals("")) {
                //send call
                String deviceID = Settings.Secure.getString(sContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                UniqueIdentifier identifier = new UniqueIdentifier();
                identifier.setUniqueIdentifier(deviceID);
                handleCustomEntityFromDatabase(identifier, this, false, false);
                DownloadManager dm = new DownloadManager(sContext);
                dm.setCallback(this);
                dm.execute(identifier);
            } else {
                checkForUnknownIAPs();
            }
        }
        // configLoaded never changes, so this only reports whether a config was given.
        finishPendingLoader(currentConfig == null ? false : configLoaded);
    }

    /**
     * Handles the data coming from the navigation entity.
     *
     * @throws JSONException
     */
    public void handleNavigationData(Navigation currentNav) throws JSONException {
        ArrayList<TabBarItem> items = currentNav.getItems();
        ArrayList<ImageViewWithUrl> icons = new ArrayList<ImageViewWithUrl>();
        for (TabBarItem item : items) {
            ImageViewWithUrl icon = new ImageViewWithUrl(sContext);
            icon.setUrl(item.getImage());
            icons.add(icon);
        }
        if (currentNav != null && sContext instanceof ActivityMain) {
            // After a login reload the drawer jumps to its first element.
            boolean setToFirstElement = mBecauseOfLogin;
            ((ActivityMain) sContext).updateDrawerNavigation(currentNav, setToFirstElement);
        }
        if (!mBecauseOfLogin) {
            finishPendingLoader(currentNav != null);
        }
        // Both flags are cleared after each navigation result.
        mBecauseOfLogin = false;
        mAutomaticAction = false;
    }

    /**
     * Handles the data coming from the push details entity.
     *
     * @param pushDetails the PushDetails entity which contains the pushed url or parameters.
     */
    public void handlePushDetailsData(PushDetails pushDetails) {
        try {
            ((ApiAction) pushDetails.getAction()).setAsRootElement();
            pushDetails.getAction().click(null);
            if (mShowPushDialog) {
                ((ActivityMain) sContext).showPushDialog(false);
                mShowPushDialog = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // the push could not be opened (no action or an error answer): a cold start goes on
            // to the first page as a start without the push does
            if (mShowPushDialog && pushDetails.getAction() == null) {
                SharedPreferenceHelper.getInstance(sContext).remove(Constants.PREFS_PUSH_DETAILS_ID);
                ((ActivityMain) sContext).setInitialFragment();
            }
        }
        // The push markers are removed whether or not the push could be opened.
        SharedPreferenceHelper.getInstance(sContext).remove(Constants.PREFS_HAS_PUSH);
        SharedPreferenceHelper.getInstance(sContext).remove(Constants.PREFS_IS_APP_RUNNING);
        SharedPreferenceHelper.getInstance(sContext).remove(Constants.NEW_NOTIFICATION);
        SharedPreferenceHelper.getInstance(sContext).remove(Constants.PREFS_PUSH_DETAILS_ID);
    }

    /**
     * Handles the data coming from the push abo entity and notifies the user about it.
     *
     * @param abo the PushAbo entity that tells if wants to get push notifications or not.
     */
    public void handlePushAboData(PushAbo abo) {
        try {
            String message;
            if (abo.isActive()) {
                // Both messages use the green style. Any failure, such as a context that is not
                // ActivityMain, is caught and printed.
                message = sContext.getString(R.string.push_abo_registered);
            } else {
                message = sContext.getString(R.string.push_abo_unregistered);
            }
            ((ActivityMain) sContext).getCurrentFragment().showCrouton(CroutonColorsHelper.getGreenStyle(),
                    message, false);
            ((ActivityMain) sContext).getCurrentFragment().dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * save UniqueIdentifier in SharedPreference and, if the identifier is not new, update the test start date
     * of the in-app purchases
     *
     * @param pUniqueIdentifier the received unique identifier entity.
     */
    public void handleUniqueIdentifierData(UniqueIdentifier pUniqueIdentifier) {
        // The creation date must be saved before checkForUnknownIAPs, which reads it as the test
        // start date of each purchase it inserts.
        SharedPreferenceHelper.getInstance(sContext).saveString("uniqueIdentifier", pUniqueIdentifier.getUniqueIdentifier());
        SharedPreferenceHelper.getInstance(sContext).saveLong("uniqueIdentifierInitialDate", pUniqueIdentifier.getCreateDateAsLong());
        checkForUnknownIAPs();
        // When the identifier is not new, the test start date of the stored purchases is moved to
        // its creation date.
        if (!pUniqueIdentifier.isNew()) {
            InAppPurchaseDatabaseManager iapDatabaseManager = new InAppPurchaseDatabaseManager(sContext);
            iapDatabaseManager.updateIAPTestStartDate(pUniqueIdentifier.getCreateDateAsLong());
        }
    }

    private void checkForUnknownIAPs() {
        InAppPurchaseDatabaseManager iapDatabaseManager = new InAppPurchaseDatabaseManager(sContext);
        // The database identifiers are read once, so the loop compares only against rows that
        // existed before it started.
        ArrayList<String> inAppPurchases = iapDatabaseManager.queryIAPIdentifiers();
        ArrayList<String> identifiers = ActivityMain.getConfig().getInAppPurchases().getAndroid();
        for (String identifier : identifiers) {
            if (!inAppPurchases.contains(identifier)) {
                // The start date defaults to 0 when no identifier date is saved.
                iapDatabaseManager.insertIAP(identifier,SharedPreferenceHelper.getInstance(sContext).getLong("uniqueIdentifierInitialDate",0L));
            }
        }
    }

    /**
     * Handles the data coming from the changelog entity.
     *
     * @param currentChangelog the Changelog entity that has all changes between updates.
     */
    public void handleChangelogData(Changelog currentChangelog) {
        if (currentChangelog != null) {
            String changelogTxt = "";
            for (GroupMap gm : currentChangelog.getTableData()) {
                // Only groups whose name counts as a higher version for VersionHelper contribute,
                // and each of their items must be a TableTextItem.
                if (VersionHelper.isVersionHigher(sContext, gm.getName())) {
                    for (CustomEntity ce : gm.getGroupItems()) {
                        String text = ((TableTextItem) ce).getText();
                        // Prepending reverses the order: items A then B give "- B\n- A\n".
                        changelogTxt = "- " + text + "\n" + changelogTxt;
                    }
                }
            }
            // Saved even when empty, which replaces any earlier changelog text.
            SharedPreferenceHelper.getInstance(sContext).saveString(Constants.PREFS_CHANGELOG_TXT, changelogTxt);
        }
        finishPendingLoader(currentChangelog != null);
    }

    public void stopLoadingOfflineData() {
        // Clears the last-sync marker, cancels both fetchers and deletes the offline content from
        // the database.
        SharedPreferenceHelper.getInstance(sContext).remove(Constants.PREFS_LAST_SYNC);
        if (sContext instanceof ActivityMain) {
            BackgroundFetcher.getInstance((ActivityMain) sContext).cancelLoading();
        }
        ImageBackgroundFetcher.getInstance(sContext).cancelLoading();
        new DatabaseManager(sContext).removeOfflineContent();
    }

    public void reloadNavigation(boolean automaticAction) {
        Navigation tempNav = new Navigation();
        // The temporary Navigation only works out the API call key of the cached row to delete.
        // The saved navigation JSON is removed too, and the navigation is then loaded in login
        // mode.
        tempNav.initApiCallParams(sContext, false, false);
        SharedPreferenceHelper.getInstance(sContext).remove(Constants.CALLS_GET_NAVIGATION);
        if (tempNav.getApiCalls().size() > 0) {
            new DatabaseManager(sContext).removeContent(tempNav.getApiCalls().toString());
        }
        loadNavigation(true, automaticAction);
    }

    public void handleSourceIcon(ImageViewWithUrl icon) {
        // One pending loader per icon, finished by that icon's IconLoader.
        addPendingLoader();
        new IconLoader().execute(icon);
    }

    public void handleSourceIcons(ArrayList<ImageViewWithUrl> icons) {
        addPendingLoader(icons.size());
        for (ImageViewWithUrl icon : icons) {
            new IconLoader().execute(icon);
        }
    }

    public void loadFromDatabase(CustomEntity entity, AsyncCallback callback) {
        // Reads the cache even when offline functionality is off.
        handleCustomEntityFromDatabase(entity, callback, false, true);
    }

    private void handleCustomEntityFromDatabase(CustomEntity customEntity, AsyncCallback callback,
            boolean isReloadingData, boolean ignoreOfflineFunctionality) {
        // Marks the entity as coming from the cache rather than the API.
        customEntity.setIsApiCall(false);
        if (sConfig == null) {
            sConfig = (Config) SharedPreferenceHelper.getInstance(sContext).getCustomEntity(
                    sContext, Constants.CALLS_GET_CONFIG);
        }
        try {
            // sContext is declared as an Activity, so this instanceof check only rules out null.
            if ((sConfig != null && sConfig.getGlobalInformation().isOfflineFunctionalityEnabled() &&
                    (sContext instanceof Activity)) || ignoreOfflineFunctionality) {
                customEntity.initApiCallParams(sContext, false, isReloadingData);
                // The string form of the API call list is the database key. A hit is delivered
                // with the reload flag set; a miss while offline delivers an empty Page instead.
                CustomEntity ce = sDatabaseManager.queryContent(customEntity.getApiCalls().toString());
                if (ce != null) {
                    ce.setIsApiCall(false);
                    ce.setReloadingData(isReloadingData);
                    callback.setCustomEntity(ce);
                } else if (!ConnectionHelper.isOnline(sContext)) {
                    try {
                        callback.setCustomEntity(new Page());
                    } catch (Exception exc) {
                        //do nothing
                    }
                }
            } else if (sConfig != null && !sConfig.getGlobalInformation().isOfflineFunctionalityEnabled()
                    && (sContext instanceof Activity)) {
                try {
                    // With offline functionality off, the callback receives an empty Page. If the
                    // callback is this manager, its dispatch ignores it.
                    callback.setCustomEntity(new Page());
                } catch (Exception exc) {
                    //do nothing
                }
            } else {
                try {
                    // With no config at all, this manager's own dispatch runs with null, which
                    // finishes a loader with false when offline.
                    setCustomEntity(null);
                } catch (Exception exc) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class IconLoader extends AsyncTask<ImageViewWithUrl, Void, Boolean> {
        @Override
        protected Boolean doInBackground(ImageViewWithUrl... params) {
            ImageViewWithUrl icon = params[0];
            int n = 0;
            try {
                // Polls the drawable every 100 ms. The wait gives up when n reaches 101, after
                // about 10.1 seconds of sleeping.
                while (icon.getDrawable() == null) {
                    if (n > 100) {
                        // On timeout onPostExecute finishes the loader with false, on the UI
                        // thread.
                        return false;
                    }
                    Thread.sleep(100);
                    n++;
                }
            } catch (Exception e) {
                // An interruption is caught here, and the wait ends reporting true.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean loaded) {
            ContentManager.this.finishPendingLoader(loaded);
        }
    }
}
