/*
 * Lazily created singleton around Google Analytics: the first getInstance applies the stored
 * opt-out flag and, when the stored config has an analytics code, creates a tracker with IP
 * anonymization. trackPage and the three event methods send hits only when that tracker exists,
 * and the opt-out flag is written both to GoogleAnalytics and to shared preferences, so the next
 * getInstance applies it again.
 */
package de.zenletra.appframework.helper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.oscard.app.R;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.entities.Config;

public class GoogleAnalyticsHelper {
    private static GoogleAnalyticsHelper instance = null;
    /**
     * These static fields are set only by the first getInstance call, so every instance method
     * depends on getInstance having run.
     */
    private static Context appContext;
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    private GoogleAnalyticsHelper() {

    }

    /**
     * The first call fixes the context and tracker; if the config has no analytics code or cannot
     * be read, sTracker stays null and nothing is tracked.
     */
    public static synchronized GoogleAnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalyticsHelper();
            appContext = context.getApplicationContext();
            sAnalytics = GoogleAnalytics.getInstance(context);
            // The stored opt-out is applied before any tracker is created.
            sAnalytics.setAppOptOut(SharedPreferenceHelper.getInstance(appContext).getBoolean(Constants.PREFS_GA_OPT_OUT, false));
            try {
                Config config = (Config)SharedPreferenceHelper.getInstance(appContext).getCustomEntity(appContext, Constants.CALLS_GET_CONFIG);
                if (config.getGlobalInformation().getGoogleAnalyticsCode() != null) {
                    sTracker = GoogleAnalytics.getInstance(context).newTracker(config.getGlobalInformation().getGoogleAnalyticsCode());
                    sTracker.setAnonymizeIp(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return instance;
    }

    public void trackPage(String pageName) {
        // Null or empty page names are ignored.
        if (sTracker != null && pageName != null && !pageName.equals("")) {
            sTracker.setScreenName(pageName);
            sTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void setOptOut(boolean optOut) {
        sAnalytics.setAppOptOut(optOut);
        // Saved so that later getInstance calls apply the same choice.
        SharedPreferenceHelper.getInstance(appContext).saveBoolean(Constants.PREFS_GA_OPT_OUT, optOut);
    }

    public boolean isOptOut() {
        // Reads the saved preference, not the GoogleAnalytics object.
        return SharedPreferenceHelper.getInstance(appContext).getBoolean(Constants.PREFS_GA_OPT_OUT, false);
    }

    private void trackEvent(String category, String action, String label) {
        if (sTracker != null) {
            sTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(this.getActionName(action))
                .setLabel(label)
                .build());
        }
    }

    public void trackAction(String action, String label) {
        trackEvent(appContext.getString(R.string.ga_category_action), action, label);
    }

    public void trackShare(String action, String label) {
        trackEvent(appContext.getString(R.string.ga_category_share), action, label);
    }

    public void trackShow(String action, String label) {
        trackEvent(appContext.getString(R.string.ga_category_show), action, label);
    }

    private String getActionName(String classname) {
        // Removes only the first "Action", so "ActionclosePage" becomes "closePage".
        return classname.replaceFirst("Action", "");
    }
}
