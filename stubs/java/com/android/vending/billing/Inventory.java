/*
 * Stand-in for the Google Play in-app billing service: the products the user owns (see
 * IabHelper).
 */
package com.android.vending.billing;

import java.util.Set;

public class Inventory {
    private Set<String> mOwnedSkus;

    Inventory(Set<String> ownedSkus) {
        mOwnedSkus = ownedSkus;
    }

    public boolean hasPurchase(String sku) {
        return mOwnedSkus.contains(sku);
    }
}
