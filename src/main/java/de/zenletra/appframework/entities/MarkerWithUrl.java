package de.zenletra.appframework.entities;

import com.google.android.gms.maps.model.Marker;

/**
 * A map marker together with the URL of its icon, so a loaded icon can be set on every marker
 * that uses it.
 */
public class MarkerWithUrl {
	private String mIconUrl;
	private Marker mMarker;

	public MarkerWithUrl(String pIconUrl, Marker pMarker) {
		mIconUrl = pIconUrl;
		mMarker = pMarker;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public Marker getMarker() {
		return mMarker;
	}

	/**
	 * Two markers are equal when they show the same icon at the same position, so a POI listed
	 * twice is drawn once.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MarkerWithUrl)) {
			return false;
		}
		MarkerWithUrl other = (MarkerWithUrl) o;
		// String.valueOf turns a null URL into "null", so equals does not throw and two null URLs
		// match.
		return String.valueOf(mIconUrl).equals(String.valueOf(other.mIconUrl))
				&& mMarker.getPosition().equals(other.mMarker.getPosition());
	}

	/**
	 * Only the URL is hashed. This is consistent with equals because equal markers always share a
	 * URL.
	 */
	@Override
	public int hashCode() {
		return String.valueOf(mIconUrl).hashCode();
	}
}
