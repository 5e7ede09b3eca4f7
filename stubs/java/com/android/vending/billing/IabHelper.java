/*
 * Stand-in for the Google Play in-app billing service (the IabHelper of Google's billing v3
 * sample, which the app keeps in com.android.vending.billing). No billing service runs on this
 * host: this stand-in answers UNPAID. Setup succeeds, the inventory holds no purchase and a
 * purchase flow ends without a purchase (user cancelled), whatever key it was created with.
 * Only a test's own call to setPurchasedForTest puts a purchase into the inventory.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /**
     * Purchases set by tests; nothing else writes here.
     */
    private static final Set<String> sPurchasedForTest = new HashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The key is ignored; the real helper verifies purchase signatures with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * For tests only: makes the inventory hold a purchase of this product; null removes all.
     */
    public static void setPurchasedForTest(String sku) {
        if (sku == null) {
            sPurchasedForTest.clear();
        } else {
            sPurchasedForTest.add(sku);
        }
    }

    /**
     * This answers at once on the caller's thread; the real helper answers only after its billing
     * service connects.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(new HashSet<String>(sPurchasedForTest)));
    }

    /**
     * No payment can be made here: an owned product answers "already owned", anything else
     * "cancelled", and no purchase is handed back.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (sPurchasedForTest.contains(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        }
    }

    /**
     * No purchase screen is ever started, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
