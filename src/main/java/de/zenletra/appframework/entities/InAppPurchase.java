/*
 * Holds a purchase identifier and a test start date, stored as a long.
 */
package de.zenletra.appframework.entities;

public class InAppPurchase {

    private String mIdentifier;
    private long mTestStartDate;

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String pIdentifier) {
        this.mIdentifier = pIdentifier;
    }

    public long getTestStartDate() {
        return mTestStartDate;
    }

    public void setTestStartDate(long pTestStartDate) {
        this.mTestStartDate = pTestStartDate;
    }
}
