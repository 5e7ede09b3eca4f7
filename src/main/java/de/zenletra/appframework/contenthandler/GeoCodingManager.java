/*
 * Permission check, loading dialog and task run in order. requestGeoData handles an empty address
 * without location permission by asking for it first. Otherwise it shows the loading dialog and
 * starts GeoCodingTask. doInBackground fills an ordered map, from getLastKnownLocation or the name
 * search, with each address passed through toResult. onPostExecute, back on the UI thread, picks
 * the callback method by the callback's type, or dismisses the dialog itself and shows a toast
 * when nothing was found.
 */
package de.zenletra.appframework.contenthandler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.callbacks.GeoCodingCallback;
import de.zenletra.appframework.callbacks.PermissionCallback;
import de.zenletra.appframework.entities.GeoCodingAddressResult;
import de.zenletra.appframework.fragments.FragmentGPSSearchResults;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns a typed address into places with coordinates (android.location.Geocoder), or, for an
 * empty address, the device's last known position into its address. The search list gets all
 * places found, every other caller the first one. A loading dialog is shown meanwhile; the
 * callbacks dismiss it.
 */
public class GeoCodingManager {
    /**
     * Caps the name search at 10 matches; addresses without coordinates are dropped afterwards, so
     * the list can hold fewer.
     */
    private static final int MAX_RESULTS = 10;

    public static void requestGeoData(final ActivityMain activity, String address, final GeoCodingCallback callback) {
        // Only the position lookup (empty address) needs the permission; a typed address goes
        // straight to geocoding. A null address throws here, since equals is called on it.
        if (address.equals("") && !hasLocationPermission(activity)) {
            // The position needs the location permission; once granted the request runs again.
            activity.requestPermissionsFromMain(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.PERMISSION_REQUEST_LOCATION, new PermissionCallback() {
                @Override
                public void permissionGranted(int permission) {
                    // Running again with "" repeats the permission check, which now passes; on
                    // denial nothing happens and no loading dialog was shown.
                    requestGeoData(activity, "", callback);
                }

                @Override
                public void permissionDenied(int permission) {
                }
            });
            return;
        }
        // Shown before the task starts; onPostExecute dismisses it only when nothing was found,
        // otherwise the callback has to.
        activity.getCurrentFragment().showLoadingDialog();
        new GeoCodingTask(activity, address, callback).execute();
    }

    private static boolean hasLocationPermission(Context context) {
        // Either fine or coarse permission is enough for the position lookup.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The most recent fix of all providers, or null.
     */
    private static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and the newest fix wins, not the most accurate: a
            // GPS fix with time 1000 loses to a network fix with time 1500.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Thrown if the permission is gone by now; whatever was found before is still
            // returned, possibly null.
            e.printStackTrace();
        }
        return best;
    }

    private static GeoCodingAddressResult toResult(Address address) {
        // First line: locality, else feature name, with street and house number in front, e.g.
        // "Main Street" and "5" in "Springfield" give "Main Street 5, Springfield", or "Main
        // Street 5" without a city; it stays null if none of these exist.
        String city = address.getLocality() != null ? address.getLocality() : address.getFeatureName();
        if (address.getThoroughfare() != null) {
            String street = address.getThoroughfare();
            if (address.getSubThoroughfare() != null) {
                street += " " + address.getSubThoroughfare();
            }
            city = city != null ? street + ", " + city : street;
        }
        // Second line: admin area and country joined by ", ", e.g. "Bavaria, Germany"; with only a
        // country just that, with neither "".
        String stateCountry = "";
        if (address.getAdminArea() != null) {
            stateCountry = address.getAdminArea();
        }
        if (address.getCountryName() != null) {
            stateCountry += stateCountry.equals("") ? address.getCountryName() : ", " + address.getCountryName();
        }
        return new GeoCodingAddressResult(city, stateCountry);
    }

    private static class GeoCodingTask extends AsyncTask<Void, Void, LinkedHashMap<GeoCodingAddressResult, LatLng>> {
        private ActivityMain mActivity;
        private String mAddress;
        private GeoCodingCallback mCallback;

        GeoCodingTask(ActivityMain activity, String address, GeoCodingCallback callback) {
            mActivity = activity;
            mAddress = address;
            mCallback = callback;
        }

        @Override
        protected LinkedHashMap<GeoCodingAddressResult, LatLng> doInBackground(Void... params) {
            // Insertion order keeps the geocoder's ranking in the result list.
            LinkedHashMap<GeoCodingAddressResult, LatLng> results = new LinkedHashMap<GeoCodingAddressResult, LatLng>();
            // Uses the device locale, so place names come back in the device's language.
            Geocoder geocoder = new Geocoder(mActivity, Locale.getDefault());
            try {
                if (mAddress.equals("")) {
                    Location location = getLastKnownLocation(mActivity);
                    if (location != null) {
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        // If the position can't be turned into an address, it is still reported
                        // under the user-position name with an empty second line.
                        GeoCodingAddressResult result = addresses == null || addresses.isEmpty()
                                ? new GeoCodingAddressResult(Constants.POI_USER_POSITION_NAME, "")
                                : toResult(addresses.get(0));
                        results.put(result, new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                } else {
                    // A null answer is treated as no matches.
                    List<Address> addresses = geocoder.getFromLocationName(mAddress, MAX_RESULTS);
                    for (Address address : addresses != null ? addresses : new ArrayList<Address>()) {
                        if (address.hasLatitude() && address.hasLongitude()) {
                            results.put(toResult(address), new LatLng(address.getLatitude(), address.getLongitude()));
                        }
                    }
                }
            } catch (Exception e) {
                // no geocoder service or no network: nothing found
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(LinkedHashMap<GeoCodingAddressResult, LatLng> results) {
            // The toast tells the two modes apart: no position for an empty address, no results
            // for a typed one.
            if (results.isEmpty()) {
                mActivity.getCurrentFragment().dismissDialog();
                Toast.makeText(mActivity, mAddress.equals("") ? R.string.geo_no_position : R.string.geo_no_results,
                        Toast.LENGTH_SHORT).show();
            } else if (mCallback instanceof FragmentGPSSearchResults) {
                mCallback.provideLatLngDataArray(results);
            } else {
                // Because the map keeps insertion order, this is the geocoder's top-ranked match.
                Map.Entry<GeoCodingAddressResult, LatLng> first = results.entrySet().iterator().next();
                mCallback.provideLatLngDataSingle(first.getKey(), first.getValue());
            }
        }
    }
}
