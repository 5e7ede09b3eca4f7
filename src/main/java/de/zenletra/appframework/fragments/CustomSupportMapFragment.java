package de.zenletra.appframework.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Map fragment of the POI page. play-services-maps 17 only hands out its map through getMapAsync,
 * so this fragment hosts a MapView, keeps the map it is handed and gives it out through getMap();
 * the POI fragment is called back with setMap once the map exists.
 */
public class CustomSupportMapFragment extends Fragment implements OnMapReadyCallback {

    private MapView mMapView;
    /**
     * Also null after a map is requested but not yet handed out.
     */
    private GoogleMap mMap; // null until the map is ready
    private FragmentgetPois mCallback;

    public void setCallback(FragmentgetPois callback) {
        mCallback = callback;
    }

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity());
        // A MapView needs the fragment's lifecycle calls passed on to it, starting with onCreate
        // before the map is requested.
        mMapView.onCreate(savedInstanceState);
        // Lets map helper classes be used before the map is ready.
        MapsInitializer.initialize(getActivity());
        mMapView.getMapAsync(this);
        return mMapView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the callback, so the callback can already use getMap().
        mMap = googleMap;
        // A callback set after this point is not called; it has to use getMap().
        if (mCallback != null) {
            mCallback.setMap(googleMap);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused and stopped before the fragment, and started and resumed after
        // it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // A new MapView is created in every onCreateView, so each one is destroyed together with
        // its view.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
