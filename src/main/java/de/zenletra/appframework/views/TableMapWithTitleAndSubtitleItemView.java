/*
 * Shows a Google map with optional title and subtitle rows above it, placing one marker per POI of
 * the injected item. injectData must run first: it stores the item, inflates the layout and hides
 * empty text rows. addAdditionalData then starts the MapView, sizes it and requests the map.
 * onMapReady adds the markers, loads their icons, sets padding, moves the camera and, when
 * location permission is missing, asks ActivityMain for it. This view is passed as the permission
 * callback, so permissionGranted can switch on the my-location layer later, using the map stored
 * in mGoogleMap.
 */
package de.zenletra.appframework.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.callbacks.PermissionCallback;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.Poi;
import de.zenletra.appframework.entities.TableMapWithTitleAndSubtitleItem;

/**
 * The view for the Map with Title and Subtitle
 */
@SuppressLint("ViewConstructor")
public class TableMapWithTitleAndSubtitleItemView extends StyledFrameLayout implements OnMapReadyCallback, PermissionCallback {
    private TableMapWithTitleAndSubtitleItem mItem;
    private LatLng mLatLng;
    private Poi mPoi;
    private GoogleMap mGoogleMap;

    public TableMapWithTitleAndSubtitleItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    /**
     * The MapView lifecycle calls must run before getMapAsync(), which calls onMapReady once the
     * map exists. onCreate gets an empty Bundle, so no saved map state is restored. injectData must
     * already have run, because mItem is read here.
     */
    @Override
    public void addAdditionalData(ActivityMain activity) {
        // Def MapView
        MapView mapView = (MapView) getLayout().findViewById(R.id.mapView);
        mapView.onCreate(new Bundle());
        mapView.onResume();
        MapsInitializer.initialize(mContext);
        mapView.getMapAsync(this);

        // Set the height of the map
        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The item's height is a string of density-independent units, converted to pixels here:
        // "200" at density 2.0 gives 400 px. A height that is not an integer throws
        // NumberFormatException.
        mapView.getLayoutParams().height = (int) (Integer.parseInt(mItem.getHeight()) * metrics.density);
    }

    @Override
    public void injectData(CustomEntity customEntity) {
        // The cast throws ClassCastException for any other entity type.
        mItem = (TableMapWithTitleAndSubtitleItem) customEntity;
        setLayout((LinearLayout) ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.map_with_title_and_subtitle, null, false));

        ColoredFrameLayout border = (ColoredFrameLayout) this.getLayout().findViewById(R.id.border);
        border.removeIconForAccessoryView();
        border.setPadding(false);
        // View.setPadding takes raw pixels, so this top gap is 50 px on every screen density.
        setPadding(0, 50, 0, 0);

        LinearLayout layoutToHide = (LinearLayout) this.getLayout().findViewById(R.id.layout_to_hide);
        ColoredTextView title = (ColoredTextView) this.getLayout().findViewById(R.id.title);
        ColoredTextView text = (ColoredTextView) this.getLayout().findViewById(R.id.text);
        text.setTextSize(16);

        // When both texts are null or empty, the whole text block is hidden, not just the two
        // rows.
        if ((mItem.getTitle() == null || mItem.getTitle().equals("")) && (mItem.getSubtitle() == null || mItem.getSubtitle().equals("")))
            layoutToHide.setVisibility(View.GONE);

        if (mItem.getTitle() != null && !mItem.getTitle().equals("")) {
            title.setText(mItem.getTitle());
            title.setAsTitle();
            title.setEnabled(false);
        } else {
            title.setVisibility(View.GONE);
        }
        if (mItem.getSubtitle() != null && !mItem.getSubtitle().equals("")) {
            text.setAsSubTitle();
            text.setText(mItem.getSubtitle());
        } else {
            text.setVisibility(View.GONE);
        }

        // The inflated layout becomes this view's child, which is where addAdditionalData looks up
        // R.id.mapView.
        this.addView(this.getLayout());
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The map is kept in a field because permissionGranted may run later, after the permission
        // dialog, and needs it.
        mGoogleMap = googleMap;
        for(int i = 0; i < mItem.getPois().size(); i++) {
            LatLng latLngPOI = new LatLng(mItem.getPois().get(i).getLatitude(), mItem.getPois().get(i).getLongitude());
            final Marker newMarker = googleMap.addMarker(new MarkerOptions().position(latLngPOI).title(mItem.getPois().get(i).getTitle()));

            // The icon loads asynchronously, so the marker first appears with the default pin.
            // When loading finishes, the bitmap is scaled to 64 by 64 px without filtering and
            // replaces that pin. A NullPointerException raised while starting the load is printed
            // and swallowed, so the loop goes on with the remaining POIs.
            try {
                ImageLoader.getInstance().loadImage(mItem.getPois().get(i).getIcon(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap scaledIcon = Bitmap.createScaledBitmap(loadedImage, 64, 64, false);
                        newMarker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledIcon));
                    }
                });
            }
            catch (NullPointerException e ) {
                e.printStackTrace();
            }

            // The top map padding follows the visible text rows: 150 px when there is a subtitle,
            // 75 px with only a title, 0 with neither.
            if ((mItem.getTitle() == null || mItem.getTitle().equals("")) && (mItem.getSubtitle() == null || mItem.getSubtitle().equals("")))
                googleMap.setPadding(0, 0, 0, 0);
            else {
                if (mItem.getSubtitle() != null && !mItem.getSubtitle().equals(""))
                    googleMap.setPadding(0, 150, 0, 0);
                else
                    googleMap.setPadding(0, 75, 0, 0);
            }
            // Each pass re-centres the camera at zoom 10, so with several POIs the map ends up
            // centred on the last one.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngPOI, 10));

            //check permission and activate myLocationButton
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ((ActivityMain) mContext).requestPermissionsFromMain((Activity) getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.PERMISSION_REQUEST_LOCATION, this);
                // permissionGranted checks for this request code; it is asked for once,
                // and the remaining POIs still get their markers.
                continue;
            }
            // This is reached only when at least one of the two location permissions is already
            // granted.
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void permissionGranted(int responseCode) {
        // mGoogleMap was set in onMapReady before the permission was requested, so it is present
        // for this request code.
        if (responseCode == Constants.PERMISSION_REQUEST_LOCATION)
            mGoogleMap.setMyLocationEnabled(true);
    }

    /**
     * On denial nothing changes, and the my-location layer stays off.
     */
    @Override
    public void permissionDenied(int code) {

    }
}
