/*
 * Shows a list of points of interest as markers on a Google map hosted in a child map fragment,
 * and lets each marker's info window run up to two actions. The list comes from the page
 * arguments, from content delivered to setCustomEntity, or one item at a time through
 * addSinglePoiToMap. setMap receives the map, clears the lookup tables and then either draws the
 * list through displayFragment and initView or starts loading data. Markers are added to the map
 * directly, or through a ClusterManager when the list asks for clustering. mPOIMap ties each drawn
 * marker id back to its Poi for the info window adapter and the click listener. A touch overlay
 * records the last tap position, and the click listener compares it with button widths measured
 * offscreen to pick the left or right action.
 */
package de.zenletra.appframework.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.callbacks.PermissionCallback;
import de.zenletra.appframework.callbacks.TabOptionsCallback;
import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.MarkerWithUrl;
import de.zenletra.appframework.entities.Page;
import de.zenletra.appframework.entities.Poi;
import de.zenletra.appframework.entities.Pois;
import de.zenletra.appframework.helper.CroutonColorsHelper;
import de.zenletra.appframework.helper.GPSLocationTracker;
import de.zenletra.appframework.helper.InAppPurchaseHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.helper.StoreImageHelper;
import de.zenletra.appframework.views.ImageViewWithUrl;
import de.zenletra.appframework.views.SpeechBubbleView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;

public class FragmentgetPois extends FragmentgetPage implements PermissionCallback {

    /**
     * Maps a marker id to its Poi. Direct markers are entered when they are added, and clustered
     * ones in onClusterItemRendered. generateView and the button handlers use the lookup result
     * without a null check, so every marker whose info window opens must already have an entry
     * here.
     */
    private HashMap<String, Poi> mPOIMap = new HashMap<String, Poi>();
    /**
     * Keeps track of allocated markers.
     */
    private ArrayList<MarkerWithUrl> mMarker = new ArrayList<MarkerWithUrl>();
    private CustomSupportMapFragment mMapFragment; // might be null
    /**
     * Current POI list, or null until it is extracted or delivered. onResume and setCustomEntity
     * use its nullness to choose between a first display and a refresh; resetPois sets it back to
     * null.
     */
    private Pois mPois;
    /**
     * Kept in a field so the click listener reads measured bounds from the same adapter instance
     * that drew the info window.
     */
    private POIActionInfoWindowAdapter mInfoWindowAdapter;
    private TabOptionsCallback mTabOptionsCallback;
    private GoogleMap mMap; // might be null
    private ImageViewWithUrl mLeftButton;
    private ImageViewWithUrl mRightButton;
    private MapOnTouchListener mMapOnTouchListener;

    /**
     * Set in onStop so the next onStart builds a fresh map fragment. onCreateView clears it
     * because it already creates a new one.
     */
    private boolean mReloadFragment = false;
    /**
     * Created only in initView when the list asks for clustering, and otherwise null; the
     * re-cluster step in addSinglePoiToMap checks it.
     */
    private ClusterManager<CustomClusterItem> mClusterManager;

    private LocationManager mLocationManager;

    @Override
    public void onResume() {
        super.onResume();

        // Reports missing or outdated Google Play Services. The dialog carries a request code from
        // Constants so the result can be matched later.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (errorCode != ConnectionResult.SUCCESS) {
            // no dialog is offered for an error the user can't resolve
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), Constants.REQUEST_CODE_GOOGLE_PLAY_SERVICES_UPDATE);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }

        // The options callback is rebuilt from mPage on every resume, so menu actions follow the
        // current page.
        initTabOptionsCallback();
	    // Only when no list exists yet: it is extracted from the page and displayed. If extraction
	    // yields null, displayFragment still registers the options callback and dismisses the
	    // dialog.
	    if(mPois == null){
            mPois  = extractPoiData();
            if(mPois != null){
                mPois.setSetPoiInterface(this);
            }

            displayFragment();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empties the parent of the previously inflated view so that hierarchy is no longer
        // attached when a new one is inflated below.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent) {
                parent.removeAllViews();
            }
        }

        mView = inflater.inflate(R.layout.fragment_map, container, false);
        mReloadFragment = false;
        // Reset here, and rebuilt just below only for POI-list pages, or later by
        // initTabOptionsCallback.
        mTabOptionsCallback = null;

        // mArguments and mPage come from the parent class. Pages flagged as a POI list get their
        // list extracted at once, and the extracted list is assumed non-null in this branch.
        if (mArguments.containsKey(Constants.PREFS_PAGE_POI_LIST) && mArguments.getBoolean(Constants.PREFS_PAGE_POI_LIST) && mPage != null) {
            initTabOptionsCallback();
            mPois = extractPoiData();
            mPois.setSetPoiInterface(this);
        }

        // The child fragment receives this fragment as callback through setCallback and replaces
        // whatever sits in R.id.map_container.
        mMapFragment = new CustomSupportMapFragment();
        mMapFragment.setCallback(this);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.map_container, mMapFragment);
        fragmentTransaction.commit();

        mMarker.clear(); // Reset Markers for consistency

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // After a stop a new map fragment instance is created. Otherwise the existing one is
        // committed into the container again.
        if (mReloadFragment) {
            mReloadFragment = false;

            mMapFragment = new CustomSupportMapFragment();
            mMapFragment.setCallback(this);
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.map_container, mMapFragment);
        fragmentTransaction.commit();


        // Permissions are requested only when neither fine nor coarse location is granted. The
        // permission callbacks below are empty, so a new grant only takes effect the next time
        // initView runs.
        if (android.content.pm.PackageManager.PERMISSION_GRANTED !=
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                android.content.pm.PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {

            ((ActivityMain) getActivity()).requestPermissionsFromMain(getActivity(), new
                    String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.PERMISSION_REQUEST_LOCATION, this);

        }
    }


    /**
     * A null map is ignored. With a list present it is drawn; otherwise loadData from the parent
     * class is started.
     */
    public void setMap(GoogleMap map) {
        if (map != null) {
            mMap = map;
            // Only the local tables are cleared here; the markers on the map itself are removed by
            // mMap.clear() in initView.
            clearPois();
            if (mPois != null) {
                displayFragment();
            } else {
                loadData();
            }

        }

    }

    private void clearPois() {
        mMarker.clear();
        mPOIMap.clear();
    }



    @Override
    public void onStop() {
        super.onStop();
        mReloadFragment = true;
    }

    /**
     * mPois must be non-null, since its header is read first. displayFragment guarantees this
     * before it calls here.
     */
    public void initView() {
        getActivity().setTitle(mPois.getHeader());

        // Falls back to the fragment's getMap when setMap has not supplied a map yet.
        if (mMap == null) {
            mMap = mMapFragment.getMap();
        }
        // The markers of an earlier display are removed; all POIs are drawn anew below.
        mMap.clear();
        clearPois();

        UiSettings settings = mMap.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        // The my-location layer needs at least one of the two permissions, the reverse of the
        // check in onStart.
        if (android.content.pm.PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ||
                android.content.pm.PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // Shows the settings alert when the tracker cannot get a location. Returning
                    // false keeps the map's default behaviour of moving the camera to the user.
                    GPSLocationTracker gpsLocationTracker = new GPSLocationTracker((ActivityMain) getActivity(), true);
                    if (!gpsLocationTracker.canGetLocation()) {
                        gpsLocationTracker.showSettingsAlert();
                    }
                    return false;
                }
            });
        }

        // With clustering, camera idle events and marker clicks go to the cluster manager so it
        // can re-cluster and route clicks. The map's info window adapter is the marker manager,
        // which hands windows for its marker collection to the POI adapter set there. Without
        // clustering the adapter is set on the map directly. The same click listener serves both
        // modes.
        if (mPois.isClustering()) {
            mClusterManager = new ClusterManager<CustomClusterItem>(sActivity, mMap);
            mClusterManager.setRenderer(new CustomDefaultClusterRenderer());

            mMap.setOnCameraIdleListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

            mInfoWindowAdapter = new POIActionInfoWindowAdapter();
            mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(mInfoWindowAdapter);
        } else {
            mInfoWindowAdapter = new POIActionInfoWindowAdapter();
            mMap.setInfoWindowAdapter(mInfoWindowAdapter);
        }
        mMap.setOnInfoWindowClickListener(new POIInfoWindowClickListener());

        mMapOnTouchListener = new MapOnTouchListener();

        // Transparent overlay that records the touch position for the info window buttons
        LinearLayout touchOverlay = new LinearLayout(sActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        touchOverlay.setLayoutParams(params);
        // The listener only records x and never consumes the event, so the map underneath still
        // receives every gesture.
        touchOverlay.setOnTouchListener(mMapOnTouchListener);
        touchOverlay.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
        ((ViewGroup) mView).addView(touchOverlay);

        // Config is read from shared preferences under the "getConfig" key and is dereferenced
        // below, so it must have been stored before this view is shown.
        Config config = (Config) SharedPreferenceHelper.getInstance(sActivity).getCustomEntity(sActivity, "getConfig");

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.height = (int) getResources().getDimension(R.dimen.poi_icon_size);
        buttonParams.width = (int) getResources().getDimension(R.dimen.poi_icon_size);


        // These two views are not added to any layout. Their drawables are what generateView
        // copies into each info window's buttons.
        mLeftButton = new ImageViewWithUrl(getActivity());

        mRightButton = new ImageViewWithUrl(getActivity());

        mLeftButton.setUrl(config.getIconForRouteView());
        mRightButton.setUrl(config.getIconForAccessoryView());
        /**
         * If there is a mapId we should load more data and display them also
         */
        String mapId = mArguments.getString(Constants.JSON_KEY_MAP_ID);
        if (mapId != null) {
            // The loading dialog and pending loader are paired with finishPendingLoader in
            // setCustomEntity, where the requested Pois content is delivered.
            showLoadingDialog();
            addPendingLoader();

            ContentManager.getInstance(sActivity).loadContent(this, Pois.class.getSimpleName(), false);
        }
    }

    @Override
    public void displayFragment() {
        if (mPois != null) {
            initView();

		/* Retrieve user position */
            if (android.content.pm.PackageManager.PERMISSION_GRANTED !=
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
                    android.content.pm.PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Poi.setUserPosition(9d, 51d);
            } else {

                // getMyLocation returns null until the location layer has a fix, so the same
                // fallback applies then.
                Location userMyLocation = mMap.getMyLocation();
                if (userMyLocation != null) {
                    double userLongitude = userMyLocation.getLongitude();
                    double userLatitude = userMyLocation.getLatitude();
                    Poi.setUserPosition(userLongitude, userLatitude);
                } else {
                    Poi.setUserPosition(9d, 51d);
                }
            }

            /**
             * Bounds of the displayed POIs
             */
            double maxLat = -1000.0;
            // Sentinels lie outside any valid coordinate, so the first POI checked replaces them.
            // With a first POI at latitude 52.5, minLat drops from 1000 to 52.5 and maxLat rises
            // from -1000 to 52.5.
            double minLat = 1000;
            double maxLong = -1000.0;
            double minLong = 1000;

            int i = 0;
            for (final Poi poi : mPois.getItems()) {
                i++;

                final MarkerOptions newMarker = new MarkerOptions();
                newMarker.position(new LatLng(poi.getLatitude(), poi.getLongitude()));

                // A list with exactly one POI gets a box of ±0.01 degrees around it, so
                // newLatLngBounds gets a real area. Latitude 48.0 gives the range 47.99 to 48.01.
                if (mPois.getItems().size() <= 1) {
                    minLat = poi.getLatitude() - 0.01;
                    maxLat = poi.getLatitude() + 0.01;
                    minLong = poi.getLongitude() - 0.01;
                    maxLong = poi.getLongitude() + 0.01;
                }
                /**
                 * This loop is also used to compute the bounds for the map based on the POIs
                 * Thus far only the first 5 POIs are taken into the calculation.
                 */
                else if (i <= 5) {

                    if (poi.getLatitude() > maxLat) {
                        maxLat = poi.getLatitude();
                    }
                    if (poi.getLatitude() < minLat) {
                        minLat = poi.getLatitude();
                    }
                    if (poi.getLongitude() > maxLong) {
                        maxLong = poi.getLongitude();
                    }
                    if (poi.getLongitude() < minLong) {
                        minLong = poi.getLongitude();
                    }
                }

                newMarker.title(poi.getTitle());
                try {
                    // The image loader is initialised lazily on its first use.
                    if (!ImageLoader.getInstance().isInited()) {
                        StoreImageHelper.initImageLoader(sActivity);
                    }

                    // If the callback runs before addMarker below, the icon set on the options is
                    // used. Otherwise the loop finds the added marker in mMarker by URL. Every
                    // tracked marker with the same URL gets the 64x64 scaled icon. In clustering
                    // mode mMarker is empty, and the renderer sets icons instead.
                    ImageLoader.getInstance().loadImage(poi.getIcon(), new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap bmp) {

                            Bitmap icon = Bitmap.createScaledBitmap(bmp, 64, 64, false);

                            newMarker.icon(BitmapDescriptorFactory.fromBitmap(icon));
                            for (MarkerWithUrl m : mMarker) {
                                if (m.getIconUrl().equals(uri)) {
                                    m.getMarker().setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                                }
                            }
                        }
                    });
                } catch (NullPointerException e) {
                    // A NullPointerException from the loader is only printed, and the marker is
                    // still added below.
                    e.printStackTrace();
                }

                // In clustering mode markers are created later by the renderer. Their ids enter
                // mPOIMap only in onClusterItemRendered, and mMarker stays empty. A POI the cluster
                // manager already holds is not added again.
                if (mPois.isClustering()) {
                    CustomClusterItem markerCluster = new CustomClusterItem(newMarker.getPosition(), poi);
                    // contains relies on CustomClusterItem.equals, which compares position and
                    // icon URL.
                    if (!mClusterManager.getAlgorithm().getItems().contains(markerCluster)) {
                        mClusterManager.addItem(markerCluster);
                    }
                } else {
                    Marker marker = mMap.addMarker(newMarker);
                    final MarkerWithUrl urlMarker = new MarkerWithUrl(poi.getIcon(), marker);
                    // A duplicate marker is removed from the map again, but its id is still
                    // recorded in mPOIMap by the next statement.
                    if (!mMarker.contains(urlMarker)) {
                        mMarker.add(urlMarker);
                    } else {
                        marker.remove();
                    }
                    mPOIMap.put(marker.getId(), poi);
                }

            }

            // The list's own centre is used only when both of its coordinates are strictly
            // positive. A centre at latitude 0, or any negative latitude or longitude, falls
            // through to the bounds branch.
            if (mPois.getLatitude() > 0.0 && mPois.getLongitude() > 0.0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        mPois.getLatitude(), mPois.getLongitude()), Constants.MAPS_DEFAULT_ZOOM));
            } else if (i > 0) {
                LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLong),
                        new LatLng(maxLat, maxLong));
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                // Uses the full display size with 100 px padding. Passing the size explicitly lets
                // newLatLngBounds work before the map view has been laid out.
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 100);
                mMap.moveCamera(update);

                LatLngBounds.builder();
            } else {
                // With no POIs at all, the camera goes to the user's last known location, if there
                // is one.
                setMapToUserLocation();
            }

        }
        // This runs even when mPois is null, so the menu is refreshed with whatever callback is
        // current, possibly null.
        sActivity.registerOptionsCallback(mTabOptionsCallback);
        sActivity.supportInvalidateOptionsMenu();

        dismissDialog();
    }

    private void setMapToUserLocation() {
        // getBestProvider with empty criteria and enabledOnly false may return a provider that is
        // switched off. Its last known location can then be null, and the camera stays where it
        // is.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        LatLng userLocation = null;

        Criteria criteria = new Criteria();
        String provider = mLocationManager.getBestProvider(criteria, false);

        if (android.content.pm.PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
                android.content.pm.PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Location location = mLocationManager.getLastKnownLocation(provider);

            if (location != null) {
                userLocation = new LatLng(location.getLatitude(), location.getLongitude());

                // Centring and zooming are two separate camera moves, ending at
                // Constants.MAPS_DEFAULT_ZOOM.
                CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(userLocation.latitude, userLocation.longitude));

                mMap.moveCamera(update);
                mMap.moveCamera(CameraUpdateFactory.zoomTo(Constants.MAPS_DEFAULT_ZOOM));
            }
        }


    }

    @Override
    public void setCustomEntity(CustomEntity ce) throws JSONException {
        // A restricted page returns before anything else, so queued callbacks are not run and the
        // pending loader is not finished.
        if (InAppPurchaseHelper.checkRestrictedPage(sActivity, ce)) {
            return;
        }
        // With an existing list this is a refresh. A Page has its list extracted, and any other
        // entity is cast to Pois.
        if (mPois != null) {
            Pois newPois = null;
            if (ce instanceof Page) {
                mPage = (Page) ce;
                initTabOptionsCallback();
                newPois = extractPoiData();
            } else {
                newPois = (Pois) ce;
            }

            // mRefreshData comes from the parent class. An explicit refresh is marked for display.
            // Otherwise nothing is redrawn, and a green notice appears if the new list differs
            // from the current one by Pois.equals.
            if (mRefreshData) {
                mDisplayFragment = true;
                mRefreshData = false;
            } else {
                mDisplayFragment = false;
                if (!mPois.equals(newPois)) {
                    showCrouton(CroutonColorsHelper.getGreenStyle(), R.string.new_data_available);
                }
            }
            // The new list replaces the old one in both cases, so a later redraw shows the new
            // data.
            mPois = newPois;
            if(mPois != null){
                mPois.setSetPoiInterface(this);
            }


        } else {
            // On a first delivery the list is always marked for display and the page view is
            // tracked under its header.
            mDisplayFragment = true;
            if (ce instanceof Page) {
                mPage = (Page) ce;
                initTabOptionsCallback();
                mPois= extractPoiData();
                if(mPois != null){
                    mPois.setSetPoiInterface(this);
                }
            } else {
                mPois = (Pois) ce;
                if(mPois != null){
                    mPois.setSetPoiInterface(this);
                }
            }
            if(mPois != null) {

                trackPage(mPois.getHeader());
            }
        }

        // Queued callbacks run once for this delivery and are then cleared, so none of them fires
        // twice.
        for (Runnable runnable : mCallbacks) {
            runnable.run();
        }
        mCallbacks.clear();

        mLoadingData = false;
        // Success is reported whenever an entity arrived, even if no list could be extracted from
        // it.
        finishPendingLoader(ce != null);
    }

    public void initTabOptionsCallback() {
        // Without a page, the previous callback, possibly null, is kept.
        if (mPage != null) {
            ArrayList<Object> optionsData = readActionData(mPage.getActionData());
            mTabOptionsCallback = new TabOptionsCallback(optionsData, sActivity);
        }
    }

    /**
     * Grant and denial are not handled here. The location layer is enabled the next time initView
     * runs and finds a permission.
     */
    @Override
    public void permissionGranted(int permission) {
    }

    @Override
    public void permissionDenied(int permission) {
    }

    /**
     * mPois must be non-null, since it is dereferenced at once. A POI equal to one already in the
     * list is not added to it again, but its marker is still created.
     */
    public void addSinglePoiToMap(Poi poi) {
        // A poi that arrives before the map is kept and drawn with the others once the map is ready.
        if (!mPois.getItems().contains(poi)) {
            mPois.getItems().add(poi);
        }
        if (mMap == null) {
            return;
        }
        final MarkerOptions newMarker = new MarkerOptions();
        newMarker.position(new LatLng(poi.getLatitude(), poi.getLongitude()));

        newMarker.title(poi.getTitle());
        try {
            if (!ImageLoader.getInstance().isInited()) {
                StoreImageHelper.initImageLoader(sActivity);
            }

            ImageLoader.getInstance().loadImage(poi.getIcon(), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bmp) {

                    Bitmap icon = Bitmap.createScaledBitmap(bmp, 64, 64, false);

                    newMarker.icon(BitmapDescriptorFactory.fromBitmap(icon));
                    for (MarkerWithUrl m : mMarker) {
                        if (m.getIconUrl().equals(uri)) {
                            m.getMarker().setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                        }
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (mPois.isClustering()) {
            CustomClusterItem markerCluster = new CustomClusterItem(newMarker.getPosition(), poi);
            if (!mClusterManager.getAlgorithm().getItems().contains(markerCluster)) {
                mClusterManager.addItem(markerCluster);
            }
        } else {
            Marker marker = mMap.addMarker(newMarker);
            final MarkerWithUrl urlMarker = new MarkerWithUrl(poi.getIcon(), marker);
            if (!mMarker.contains(urlMarker)) {
                mMarker.add(urlMarker);
            } else {
                marker.remove();
            }
            mPOIMap.put(marker.getId(), poi);
        }

        // This needs both a cluster manager and a list. Without them the re-cluster step is
        // skipped, but the marker is still added above.
        if (mClusterManager != null && mPois != null) {
            // Re-clusters only at chosen list sizes: 1, then 10, 20, 30 and 40, then every
            // multiple of 50. Adding the 45th item does not re-cluster; adding the 50th does,
            // through the last test.
            int size = mPois.getItems().size();
            if (size == 1) {
                mClusterManager.cluster();
            } else if (size < 50 && size % 10 == 0) {
                mClusterManager.cluster();
            } else if (size % 50 == 0) {
                mClusterManager.cluster();
            }
        }
    }

    /**
     * Draws a full custom window in getInfoWindow and records, per marker, the widths that the
     * click listener needs to tell its two buttons apart.
     */
    private class POIActionInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Filled after layout, one entry for each marker whose window has opened. Entries are
         * replaced but never cleared.
         */
        private HashMap<Marker, ViewBoundsStore> boundsMap = new HashMap<Marker, ViewBoundsStore>();

        public POIActionInfoWindowAdapter() {
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The map asks for contents only when getInfoWindow returns null, and getInfoWindow
            // never does.
            return null;
        }

        @Override
        public View getInfoWindow(final Marker marker) {

            final LinearLayout offscreen = (LinearLayout) mView.findViewById(R.id.offscreen);

            // Two identical views are built. The returned one is drawn by the map and cannot be
            // measured here, so the second one is laid out in the offscreen container for
            // measuring.
            final View outputView = generateView(marker);
            // A second copy is laid out offscreen to measure the button bounds
            final View measuredView = generateView(marker);
            // The container holds only the copy of the latest window, so measuring one marker
            // drops the previous copy.
            offscreen.removeAllViews();
            offscreen.addView(measuredView);
            measureOutputView(measuredView, marker);

            return outputView;
        }

        private View generateView(Marker marker) {
            final View outputView = View.inflate(getActivity(), R.layout.fragment_map_item_info_window, null);
            outputView.setBackgroundDrawable(new SpeechBubbleView());
            TextView title = (TextView) outputView.findViewById(R.id.mapTitle);
            // Requires an mPOIMap entry for this marker; the lookup is repeated below to read the
            // actions.
            title.setText(mPOIMap.get(marker.getId()).getTitle());

            Poi poi = mPOIMap.get(marker.getId());

            Action leftAction = poi.getLeftAction();
            Action rightAction = poi.getRightAction();

            ImageViewWithUrl leftButton = (ImageViewWithUrl) outputView.findViewById(R.id.buttonLeft);
            ImageViewWithUrl rightButton = (ImageViewWithUrl) outputView.findViewById(R.id.buttonRight);

            // A missing action hides its button with GONE, so that button measures 0 px wide after
            // layout.
            if (leftAction != null) {
                leftButton.setImageDrawable(mLeftButton.getDrawable());
            } else {
                leftButton.setVisibility(View.GONE);
            }
            if (rightAction != null) {
                rightButton.setImageDrawable(mRightButton.getDrawable());
            } else {
                rightButton.setVisibility(View.GONE);
            }

            return outputView;
        }

        private void measureOutputView(final View outputView, final Marker marker) {
            final LinearLayout layout = (LinearLayout) outputView.findViewById(R.id.buttonContainer);
            ViewTreeObserver observer = layout.getViewTreeObserver();
            // Widths are zero before layout. Reading them in a global layout callback gives real
            // sizes; the listener is removed once it has stored them.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the bounds are stored once per
                    // measured copy.
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    layout.setBackgroundDrawable(new SpeechBubbleView());

                    // The height is passed in but not kept; ViewBoundsStore stores only widths.
                    ViewBoundsStore store = new ViewBoundsStore(layout.getWidth(), layout.getHeight());

                    ImageViewWithUrl leftButton = (ImageViewWithUrl) layout.findViewById(R.id.buttonLeft);
                    ImageViewWithUrl rightButton = (ImageViewWithUrl) layout.findViewById(R.id.buttonRight);

                    ViewBoundsStore storeLeftButton = new ViewBoundsStore(leftButton.getWidth(),
                            leftButton.getHeight());
                    ViewBoundsStore storeRightButton = new ViewBoundsStore(rightButton.getWidth(),
                            rightButton.getHeight());

                    store.addLeftButton(storeLeftButton);
                    store.addRightButton(storeRightButton);

                    boundsMap.put(marker, store);
                }
            });
        }

        /**
         * Returns null until the offscreen copy for this marker has been laid out once.
         */
        public ViewBoundsStore getBoundsFor(Marker marker) {
            return boundsMap.get(marker);
        }
    }

    private class POIInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Assumes the window is centred horizontally on the marker. With the marker at x=540,
            // a window 400 px wide and 80 px buttons, the left bound is 540-200+80=420 and the
            // right bound is 540+200-80=660. A tap at x=400 runs the left action, x=700 the right
            // one, and x=500 neither.
            LatLng markerPosition = marker.getPosition();
            Point markerPositionOnScreen = mMap.getProjection().toScreenLocation(markerPosition);
            ViewBoundsStore bounds = mInfoWindowAdapter.getBoundsFor(marker);

            // A click that arrives before the window has been measured is ignored.
            if (bounds != null) {
                int leftButtonRightBound = 0;
                int rightButtonLeftBound = 0;

                // A hidden left button has width 0, so its bound becomes the window's left edge
                // and taps inside the window never reach the left action.
                if (bounds.getLeftButton() != null) {
                    leftButtonRightBound = markerPositionOnScreen.x - bounds.getWidth() / 2
                            + bounds.getLeftButton().getWidth();
                }

                if (bounds.getRightButton() != null) {
                    rightButtonLeftBound = markerPositionOnScreen.x + bounds.getWidth() / 2
                            - bounds.getRightButton().getWidth();
                }

                float userX = mMapOnTouchListener.getLastX();

                if (userX < leftButtonRightBound) {
                    onLeftButtonClick(marker);
                }

                // The two tests are independent, but with both buttons measured no single x
                // satisfies both.
                if (userX > rightButtonLeftBound) {
                    onRightButtonClick(marker);
                }
            }
        }

        private void onLeftButtonClick(Marker marker) {
            Poi poi = mPOIMap.get(marker.getId());
            Action action = poi.getLeftAction();
            handleAction(action);
        }

        private void onRightButtonClick(Marker marker) {
            Poi poi = mPOIMap.get(marker.getId());
            Action action = poi.getRightAction();
            handleAction(action);
        }

        /**
         * Any exception thrown while the action runs, including one caused by a missing action, is
         * printed and not passed on.
         */
        private void handleAction(Action action) {
            try {
                action.setContext(sActivity);
                action.click(null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MapOnTouchListener implements View.OnTouchListener {

        /**
         * Records x in the overlay's pixel coordinates. Because onTouch never consumes the event,
         * only the first event of each gesture reaches it, so this holds the x of the latest
         * touch-down.
         */
        private float lastX = 0f;

        public float getLastX() {
            return lastX;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            lastX = event.getX();
            return false;
        }
    }

    /**
     * Wraps a Poi with its position for the cluster manager. equals lets initView and
     * addSinglePoiToMap skip items already held.
     */
    private class CustomClusterItem implements ClusterItem {
        private final LatLng mPosition;
        private final Poi mPoi;

        public CustomClusterItem(LatLng pos, Poi poi) {
            mPosition = pos;
            mPoi = poi;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        public Poi getPoi() {
            return mPoi;
        }

        /**
         * As MarkerWithUrl: the same icon at the same position is the same POI.
         */
        @Override
        public boolean equals(Object o) {
            // String.valueOf makes null icon URLs compare equal as "null". Two POIs at the same
            // spot with the same icon count as one; with different icons, both are kept.
            return o instanceof CustomClusterItem && mPosition.equals(((CustomClusterItem) o).mPosition)
                    && String.valueOf(mPoi.getIcon()).equals(String.valueOf(((CustomClusterItem) o).mPoi.getIcon()));
        }

        @Override
        public int hashCode() {
            // Hashes only the position, which stays consistent with equals because equal items
            // always share a position.
            return mPosition.hashCode();
        }

    }

    private class CustomDefaultClusterRenderer extends DefaultClusterRenderer<CustomClusterItem> {

        public CustomDefaultClusterRenderer() {
            // mMap and mClusterManager must be assigned before this runs, as in initView, where
            // the manager is created just before the renderer.
            super(sActivity.getApplicationContext(), mMap, mClusterManager);

        }

        @Override
        protected void onBeforeClusterItemRendered(final CustomClusterItem item, final MarkerOptions markerOptions) {
            if (item.getPoi() != null) {
                markerOptions.title(item.getPoi().getTitle());
                try {
                    if (!ImageLoader.getInstance().isInited()) {
                        StoreImageHelper.initImageLoader(sActivity);
                    }

                    // The marker collection is read when loading starts. The loaded icon is
                    // applied to each marker in it whose title equals this POI's title, so POIs
                    // sharing a title also share the last icon loaded.
                    final Collection<Marker> markers = mClusterManager.getMarkerCollection().getMarkers();
                    ImageLoader.getInstance().loadImage(item.getPoi().getIcon(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap image) {

                            Bitmap icon = Bitmap.createScaledBitmap(image, 64, 64, false);

                            // The options icon counts only if the load finishes before the marker
                            // is created from these options.
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                            for (Marker m : markers) {
                                if (item.getPoi().getTitle().equals(m.getTitle())) {
                                    m.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                                }
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onClusterItemRendered(CustomClusterItem item, Marker marker) {
            super.onClusterItemRendered(item, marker);
            // Registers the rendered marker's id so the info window and button clicks can find its
            // Poi.
            mPOIMap.put(marker.getId(), item.getPoi());
        }
    }

    /**
     * Holds a width for the info window container and nested stores for the two buttons. The
     * height given to the constructor is dropped.
     */
    private class ViewBoundsStore {

        private int width = 0;
        ViewBoundsStore leftButton = null;
        ViewBoundsStore rightButton = null;

        public ViewBoundsStore(int width, int height) {
            this.width = width;
        }

        public void addLeftButton(ViewBoundsStore button) {
            leftButton = button;

        }

        public void addRightButton(ViewBoundsStore button) {
            rightButton = button;
        }

        public int getWidth() {
            return width;
        }

        public ViewBoundsStore getLeftButton() {
            return leftButton;
        }

        public ViewBoundsStore getRightButton() {
            return rightButton;
        }

    }

    /**
     * With the list cleared, the next onResume extracts it from the page again and redraws.
     */
    public void resetPois() {
        mPois = null;
    }

}
