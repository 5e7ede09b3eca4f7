package de.zenletra.appframework.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;

/**
 * Tells whether the device can determine its position (location providers switched on) and, if
 * not, offers to open the location settings.
 */
public class GPSLocationTracker {
    private ActivityMain mActivity;
    private boolean mCanGetLocation;

    /**
     * @param gpsRequired true: only the GPS provider counts; false: the network provider is enough
     */
    public GPSLocationTracker(ActivityMain activity, boolean gpsRequired) {
        mActivity = activity;
        LocationManager locationManager = (LocationManager) activity.getSystemService(ActivityMain.LOCATION_SERVICE);
        // This is evaluated once; a tracker built before the user changes the settings keeps its
        // old answer. An enabled GPS provider always suffices.
        mCanGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || (!gpsRequired && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean canGetLocation() {
        return mCanGetLocation;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setPositiveButton(R.string.gps_settings_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing waits for the user to return, so canGetLocation is not updated
                        // afterwards.
                        mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.gps_settings_cancel, null)
                .show();
    }
}
