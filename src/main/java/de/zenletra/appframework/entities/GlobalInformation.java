/*
 * Holds app-wide settings: font names and availability, zoom, accessory icon use, version status
 * and its time, navbar position, analytics code, device type, push and authentication flags, and
 * logout behaviour. Its setter names follow the pattern EntityManager matches, "set" plus the JSON
 * key without underscores and compared case-insensitively, so a key such as font_zoom_faktor
 * reaches setFontZoomFaktor. initFontAvailability then checks whether the configured font files
 * exist among the app's assets.
 */
package de.zenletra.appframework.entities;

import android.content.Context;

import de.zenletra.appframework.ActivityMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class GlobalInformation extends CustomEntity {
    private boolean mOfflineFunctionalityEnabled;
    private int mAmountOfImagesToCache;

    private String mFontName;
    private String mFontNameBold;
    private boolean mFontAvailable;
    private boolean mFontBoldAvailable;
    /**
     * Defaults apply when the JSON leaves a key out, because a setter runs only for keys that are
     * present.
     */
    private int mFontZoomFaktor = 0;
    private boolean mUseIconForAccessoryView = true;
    private long mVersionStatusDate = 0;
    private int mVersionStatus = 0;
    private int mNavbarPosition = 0;
    private String mGoogleAnalyticsCode;

    private int mDeviceType;
    private boolean mRegisterAnonymousUserForPush;
    private boolean mAuthentificationEnabled;

    private boolean mAutomaticLogout = false;
    /**
     * Starts at 1000 unless the data supplies another value.
     */
    private int mValidLoginInterval = 1000;

    public int getAmountOfImagesToCache() {
        return mAmountOfImagesToCache;
    }

    public void setAmountOfImagesToCache(int pAmountOfImagesToCache) {
        this.mAmountOfImagesToCache = pAmountOfImagesToCache;
    }

    public boolean isOfflineFunctionalityEnabled() {
        return mOfflineFunctionalityEnabled;
    }

    public void setOfflineFunctionalityEnabled(boolean pOfflineFunctionalityEnabled) {
        this.mOfflineFunctionalityEnabled = pOfflineFunctionalityEnabled;
    }

    @Override
    public String toString() {
        // Joins eight of the settings with " - " in a fixed order; the remaining flags are left
        // out.
        return mFontName + " - "+mFontNameBold+" - "+mFontZoomFaktor+ " - "+mUseIconForAccessoryView+" - "+mVersionStatusDate+" - "+mVersionStatus + " - " + mNavbarPosition+ " - "+mGoogleAnalyticsCode;
    }

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String pFontName) {
        this.mFontName = pFontName;
    }

    public String getFontNameBold() {
        return mFontNameBold;
    }

    public void setFontNameBold(String pFontNameBold) {
        this.mFontNameBold = pFontNameBold;
    }

    public int getFontZoomFaktor() {
        return mFontZoomFaktor;
    }

    public void setFontZoomFaktor(int pFontZoomFaktor) {
        this.mFontZoomFaktor = pFontZoomFaktor;
    }

    public boolean isUseIconForAccessoryView() {
        return mUseIconForAccessoryView;
    }

    public void setUseIconForAccessoryView(boolean pUseIconForAccessoryView) {
        this.mUseIconForAccessoryView = pUseIconForAccessoryView;
    }

    public long getVersionStatusDate() {
        return mVersionStatusDate;
    }

    /**
     * Takes a "yyyy-MM-dd HH:mm:ss" string and stores it as epoch milliseconds, read in the
     * device's default time zone because none is set on the formatter. A string in any other
     * format throws ParseException and keeps the old value.
     */
    public void setVersionStatusDate(String pVersionStatusDate) throws ParseException{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
        Date d = sdf.parse(pVersionStatusDate);

        this.mVersionStatusDate = d.getTime();
    }

    public int getVersionStatus() {
        return mVersionStatus;
    }

    public void setVersionStatus(int pVersionStatus) {
        this.mVersionStatus = pVersionStatus;
    }

    public int getNavbarPosition() {
        return mNavbarPosition;
    }

    public void setNavbarPosition(int pNavbarPosition) {
        this.mNavbarPosition = pNavbarPosition;
    }

    public String getGoogleAnalyticsCode() {
        return mGoogleAnalyticsCode;
    }

    public void setGoogleAnalyticsCode(String pGoogleAnalyticsCode) {
        this.mGoogleAnalyticsCode = pGoogleAnalyticsCode;
    }

    public void setDeviceType(int pDeviceType) {
        this.mDeviceType = pDeviceType;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public boolean isRegisterAnonymousUserForPush() {
        return mRegisterAnonymousUserForPush;
    }

    public void setRegisterAnonymousUserForPush(boolean pRegisterAnonymousUserForPush) {
        this.mRegisterAnonymousUserForPush = pRegisterAnonymousUserForPush;
    }

    public boolean isAuthentificationEnabled() {
        return mAuthentificationEnabled;
    }

    public void setAuthentificationEnabled(boolean pAuthentificationEnabled) {
        this.mAuthentificationEnabled = pAuthentificationEnabled;
    }

    public boolean isFontAvailable() {
        return mFontAvailable;
    }

    public void setFontAvailable(boolean pFontAvailable) {
        this.mFontAvailable = pFontAvailable;
    }

    public boolean isFontBoldAvailable() {
        return mFontBoldAvailable;
    }

    public void setFontBoldAvailable(boolean pFontBoldAvailable) {
        this.mFontBoldAvailable = pFontBoldAvailable;
    }

    public boolean isAutomaticLogout() {
        return this.mAutomaticLogout;
    }

    public void setAutomaticLogout(boolean automaticLogout) {
        this.mAutomaticLogout = automaticLogout;
    }

    public int getValidLoginInterval() {
        return mValidLoginInterval;
    }

    public void setValidLoginInterval(int validLoginInterval) {
        this.mValidLoginInterval = validLoginInterval;
    }

    public void initFontAvailability(Context pContext) {
        // The names come from the app-wide configuration, not from this instance's fields, with
        // ".ttf" appended; a missing name yields "null.ttf", which will not be found.
        String fontName = ActivityMain.getConfig().getGlobalInformation().getFontName() + ".ttf";
        String fontNameBold = ActivityMain.getConfig().getGlobalInformation().getFontNameBold() + ".ttf";
        try {
            // Each flag is true only when a file of exactly that name is listed in the assets
            // "fonts" folder. If listing fails, the exception is printed and both flags keep their
            // previous values.
            mFontAvailable = Arrays.asList(pContext.getAssets().list("fonts")).contains(fontName);
            mFontBoldAvailable = Arrays.asList(pContext.getAssets().list("fonts")).contains(fontNameBold);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
