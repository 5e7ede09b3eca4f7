/*
 * Stand-in for the Google Play in-app billing service: a completed purchase (see IabHelper; the
 * stand-in never completes one).
 */
package com.android.vending.billing;

public class Purchase {
    private String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
