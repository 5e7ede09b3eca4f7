package de.zenletra.appframework.helper;

import android.content.Context;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.callbacks.IAPCallback;
import de.zenletra.appframework.database.InAppPurchaseDatabaseManager;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.fragments.FragmentInAppPurchase;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app purchases (subscriptions) through the billing service, and the access check of pages
 * whose data names a purchase (InAppPurchaseNameAndroid): such a page is shown while its purchase
 * is owned or its test period runs, otherwise the purchase screen replaces it. Once the purchase
 * is owned the replaced page is shown again.
 */
public class InAppPurchaseHelper implements IAPCallback {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long DAY_IN_MS = 24L * 60 * 60 * 1000;

    private ActivityMain mActivity;
    private IabHelper mIabHelper;
    private Set<String> mOwnedPurchases = new HashSet<String>();
    /**
     * Purchase of the page the purchase screen stands for; null while no page is restricted.
     */
    private String mRestrictedPurchase;
    /**
     * True while a purchase or restore the user started is running, so its failure is reported.
     */
    private boolean mUserStarted = false;

    public void initHelper(ActivityMain activity) {
        mActivity = activity;
        mIabHelper = activity.getIabHelper();
        // Setup is asynchronous; only on success does a silent check fill mOwnedPurchases,
        // otherwise a restricted page passes only within its test period.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    startInAppPurchase(false, Constants.INAPP_CHECK_PURCHASE);
                }
            }
        });
    }

    /**
     * @param isBuy true: buy the purchase; false: look up the purchases the user owns (restore)
     * @param mode  INAPP_START_PURCHASE when the user started it, INAPP_CHECK_PURCHASE for a
     *              silent check
     */
    public void startInAppPurchase(boolean isBuy, int mode) {
        // This is reset on every call, so a silent check never shows the failure toast.
        mUserStarted = mode == Constants.INAPP_START_PURCHASE;
        // A buy requested with INAPP_CHECK_PURCHASE only queries the inventory.
        if (isBuy && mUserStarted) {
            // The restricted page's purchase is bought; without one, the first Android purchase of
            // the config is bought.
            String sku = mRestrictedPurchase != null ? mRestrictedPurchase
                    : ActivityMain.getConfig().getInAppPurchases().getAndroid().get(0);
            mIabHelper.launchSubscriptionPurchaseFlow(mActivity, sku, Constants.INAPP_ACTIVITY_REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            if (result.isSuccess()) {
                                setOwned(purchase.getSku());
                                // Buying a purchase other than the restricted one does not reopen
                                // the page.
                                finishedIAPChecking(mOwnedPurchases.contains(mRestrictedPurchase));
                            } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                                // If the item is already owned, a restore runs in user-started
                                // mode, so its failure is still reported.
                                startInAppPurchase(false, Constants.INAPP_START_PURCHASE);
                            } else {
                                finishedIAPChecking(false);
                            }
                        }
                    });
        } else {
            mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isSuccess()) {
                        // The owned set is rebuilt only on a successful query; after a failure the
                        // old set stays.
                        mOwnedPurchases.clear();
                        // The set removes duplicates, and the restricted purchase is queried even
                        // if the config does not list it.
                        Set<String> purchases = new HashSet<String>(ActivityMain.getConfig().getInAppPurchases().getAndroid());
                        if (mRestrictedPurchase != null) {
                            purchases.add(mRestrictedPurchase);
                        }
                        for (String sku : purchases) {
                            if (inventory.hasPurchase(sku)) {
                                setOwned(sku);
                            }
                        }
                    }
                    // With no restricted page the HashSet holds no null, so this reports false.
                    finishedIAPChecking(mOwnedPurchases.contains(mRestrictedPurchase));
                }
            });
        }
    }

    private void setOwned(String sku) {
        mOwnedPurchases.add(sku);
        SharedPreferenceHelper.getInstance(mActivity).saveBoolean("hasBoughtSubscriptionOnce", true);
    }

    /**
     * @param pIsIAPRequestOkay whether the purchase of the restricted page is owned now
     */
    @Override
    public void finishedIAPChecking(boolean pIsIAPRequestOkay) {
        // The restriction is cleared before the stored page is reopened.
        if (pIsIAPRequestOkay && mActivity.getIAPRestrictedIntent() != null) {
            mRestrictedPurchase = null;
            mActivity.switchFragment(mActivity.getIAPRestrictedIntent());
        } else if (!pIsIAPRequestOkay && mUserStarted) {
            Toast.makeText(mActivity, R.string.iap_no_valid_purchase, Toast.LENGTH_LONG).show();
        }
        // The flag is reset after every result, so only the reply to the user's own action is
        // reported.
        mUserStarted = false;
    }

    /**
     * The access check for loaded page data. A page without InAppPurchaseNameAndroid, a page
     * whose purchase is owned and a page within its test period pass (the latter with a notice of
     * the remaining days, once until the app is left). Any other page is replaced by the purchase
     * screen.
     *
     * @return true when the page was replaced and must not be shown
     */
    public static boolean checkRestrictedPage(ActivityMain activity, CustomEntity entity) {
        JSONObject json = entity != null ? entity.getAsJsonObject() : null;
        JSONObject data = json != null ? json.optJSONObject("data") : null;
        // A missing entity, "data" object or InAppPurchaseNameAndroid leaves the page
        // unrestricted.
        String purchase = data != null ? data.optString(Constants.JSON_KEY_IAP_NAME, "") : "";
        if (purchase.equals("")) {
            return false;
        }
        InAppPurchaseHelper helper = activity.getInAppPurchaseHelper();
        // Without a helper, only the test period can let the page pass.
        if (helper != null && helper.mOwnedPurchases.contains(purchase)) {
            return false;
        }

        long testStartDate = new InAppPurchaseDatabaseManager(activity).getTestStartDateFromIdentifier(purchase);
        // Example: a 14-day test period ends 1,209,600,000 ms after its start; a period of 0 ends
        // at the start, so it never passes.
        long testEndDate = testStartDate + getTestPeriodInDays(activity) * DAY_IN_MS;
        long now = System.currentTimeMillis();
        // An unknown purchase has no start date (0) and a start in the future counts as none.
        if (testStartDate > 0 && testStartDate <= now && now < testEndDate) {
            SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(activity);
            // The notice is shown once; the flag is not cleared here.
            if (!prefs.getBoolean("hasShownRemainingTestDays", false)) {
                // The days are rounded up, so 1.2 days left shows 2 and exactly 1 day shows 1.
                int remainingDays = (int) ((testEndDate - now + DAY_IN_MS - 1) / DAY_IN_MS);
                Toast.makeText(activity, activity.getString(R.string.iap_remaining_test_days, remainingDays),
                        Toast.LENGTH_LONG).show();
                prefs.saveBoolean("hasShownRemainingTestDays", true);
            }
            return false;
        }

        FragmentInAppPurchase fragment = new FragmentInAppPurchase();
        boolean boughtOnce = SharedPreferenceHelper.getInstance(activity).getBoolean("hasBoughtSubscriptionOnce", false);
        // data cannot be null here because purchase is not empty. A user who bought before gets
        // the no-valid-subscription text.
        fragment.setInfoText(data.optString(boughtOnce ? Constants.JSON_KEY_IAP_NO_VALID_SUBSCRIPTION_TEXT
                : Constants.JSON_KEY_IAP_NO_SUBSCRIPTION_TEXT, ""));
        if (helper != null) {
            // The purchase is remembered so that a buy targets it and the inventory query includes
            // it.
            helper.mRestrictedPurchase = purchase;
        }
        // Any dialog of the current fragment is dismissed before the purchase screen replaces it.
        activity.getCurrentFragment().dismissDialog();
        activity.showInAppFragment(fragment);
        return true;
    }

    /**
     * The test period of the config's in_app_purchases, 0 (no test period) when none is given.
     */
    private static int getTestPeriodInDays(Context context) {
        try {
            // A config without "data" or "in_app_purchases" throws a JSONException and gives 0.
            return new JSONObject(SharedPreferenceHelper.getInstance(context).getEntityFromJSON("Config"))
                    .getJSONObject("data").getJSONObject("in_app_purchases")
                    .optInt(Constants.JSON_KEY_IAP_TEST_PERIOD_IN_DAYS, 0);
        } catch (JSONException e) {
            return 0;
        }
    }
}
