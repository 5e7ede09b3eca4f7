package de.zenletra.appframework.contenthandler;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.callbacks.AsyncCallback;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.MethodCall;
import de.zenletra.appframework.entities.OfflineCalls;
import de.zenletra.appframework.helper.ConnectionHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

import java.util.ArrayList;

/**
 * Offline prefetch: loads the list of offline calls, then the calls it names in batches of
 * Constants.MAX_BATCH_CALL_SUM; DownloadManager caches each answer and queues its images. The
 * progress shows in ActivityMain, the finish time becomes the last sync time.
 */
public class BackgroundFetcher implements AsyncCallback {

    private static BackgroundFetcher sInstance;

    private ActivityMain mActivity;
    private ArrayList<MethodCall> mQueue = new ArrayList<MethodCall>();
    private int mCallCount = 0;
    private boolean mIsLoading = false;
    private boolean mHasCallList = false;
    private boolean mSkipNext = false;
    private DownloadManager mDownloadManager;

    public static BackgroundFetcher getInstance(ActivityMain activity) {
        if (sInstance == null) {
            sInstance = new BackgroundFetcher();
        }
        // Replaced on every call, so progress and results go to the latest activity.
        sInstance.mActivity = activity;
        return sInstance;
    }

    /**
     * @param loadAll forget the last sync time, so every offline call is listed again
     */
    public void loadOfflineCalls(boolean loadAll) {
        // Only one prefetch runs at a time; requests while disabled or offline are dropped, not
        // queued.
        if (mIsLoading || !ActivityMain.getConfig().getGlobalInformation().isOfflineFunctionalityEnabled() || !ConnectionHelper.isOnline(mActivity)) {
            return;
        }
        if (loadAll) {
            SharedPreferenceHelper.getInstance(mActivity).remove(Constants.PREFS_LAST_SYNC);
        }
        mIsLoading = true;
        // Cleared so a run that never gets its call list does not set the sync time.
        mHasCallList = false;
        ContentManager.getInstance(mActivity).loadOfflineCalls(this);
    }

    /**
     * Sends the next batch of calls; called by DownloadManager after each delivery.
     */
    public void loadNext() {
        if (mSkipNext) {
            mSkipNext = false;
            return;
        }
        if (!mIsLoading) {
            return;
        }
        if (mQueue.isEmpty()) {
            mIsLoading = false;
            mActivity.hideOfflineFunctionalityProgressDialog();
            if (mHasCallList) {
                mActivity.updateDrawerSyncTime(System.currentTimeMillis());
            }
            return;
        }
        // Progress counts the calls already sent: with 25 calls and 15 still queued it shows 10 of
        // 25.
        mActivity.showOfflineFunctionalityProgressDialog(mCallCount - mQueue.size(), mCallCount, "Seiten");
        int size = Math.min(Constants.MAX_BATCH_CALL_SUM, mQueue.size());
        // The copy must be taken before the clear below, which removes these calls from the queue
        // through the same view.
        MethodCall[] batch = mQueue.subList(0, size).toArray(new MethodCall[size]);
        mQueue.subList(0, size).clear();
        // Kept so cancelLoading can stop the batch in flight.
        mDownloadManager = new DownloadManager(mActivity);
        mDownloadManager.setIsOfflineCall(true);
        mDownloadManager.setCallback(this);
        mDownloadManager.execute(batch);
    }

    /**
     * Loads the first navigation page again; ActivityMain's reload flag is cleared when it
     * arrives.
     */
    public void reloadFirstNavPage(MethodCall call) {
        DownloadManager dm = new DownloadManager(mActivity, true);
        dm.setCallback(this);
        dm.execute(call);
    }

    public void cancelLoading() {
        mQueue.clear();
        if (mDownloadManager != null) {
            mDownloadManager.cancel(true);
        }
        mIsLoading = false;
        mActivity.hideOfflineFunctionalityProgressDialog();
    }

    @Override
    public void setCustomEntity(CustomEntity ce) {
        if (ce instanceof OfflineCalls) {
            // Copied, so shortening the queue leaves the entity's list as it is.
            mQueue = new ArrayList<MethodCall>(((OfflineCalls) ce).getCalls());
            mCallCount = mQueue.size();
            mHasCallList = true;
        } else if (ce != null && ce.isReloadingData()) {
            // the first navigation page, not part of the prefetch
            mActivity.setReloadFirstNavElement(false);
            // The reload's DownloadManager calls loadNext too; this flag makes that call send no
            // batch.
            mSkipNext = true;
        }
    }

    /**
     * Pending loads are not counted here; progress comes from the queue.
     */
    @Override
    public void addPendingLoader() {
    }

    @Override
    public void addPendingLoader(int n) {
    }

    @Override
    public void finishPendingLoader(boolean result) {
    }
}
