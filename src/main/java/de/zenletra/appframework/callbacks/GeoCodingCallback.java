package de.zenletra.appframework.callbacks;

import com.google.android.gms.maps.model.LatLng;

import de.zenletra.appframework.entities.GeoCodingAddressResult;

import java.util.HashMap;

/**
 * Receives the results of GeoCodingManager.requestGeoData: a list of found places for a typed
 * text, or a single place (the current position or a stored address).
 */
public interface GeoCodingCallback {
	/**
	 * GeoCodingManager passes a LinkedHashMap, so iterating keeps the geocoder's ranking.
	 */
	void provideLatLngDataArray(HashMap<GeoCodingAddressResult, LatLng> pResults);

	/**
	 * Every other callback gets only the first place.
	 */
	void provideLatLngDataSingle(GeoCodingAddressResult pResult, LatLng pLatLng);
}
