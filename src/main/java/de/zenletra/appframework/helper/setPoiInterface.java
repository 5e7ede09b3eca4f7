package de.zenletra.appframework.helper;

import de.zenletra.appframework.entities.Poi;

/**
 * Receives every POI that is added to a POI list after it was handed out, so it can be drawn on
 * the map at once.
 */
public interface setPoiInterface {
	/**
	 * Gets only the newly added POI, not the list it joined.
	 */
	void drawAddedPoi(Poi poi);
}
