/*
 * Pairs a city line with a state and country line and joins them into one display string, and that
 * string also decides equality.
 */
package de.zenletra.appframework.entities;

/**
 * One geocoding result: the city (or street and city) and the state and country below it.
 */
public class GeoCodingAddressResult {
	private String mCity;
	private String mStateCountry;

	public GeoCodingAddressResult(String pCity, String pStateCountry) {
		mCity = pCity;
		mStateCountry = pStateCountry;
	}

	public String getCity() {
		return mCity;
	}

	public String getStateCountry() {
		return mStateCountry;
	}

	public String toSingleLineText() {
		// A null or empty state and country gives the city alone, e.g. ("Berlin", "") gives
		// "Berlin", while ("Berlin", "Germany") gives "Berlin, Germany".
		if (mStateCountry == null || mStateCountry.equals("")) {
			return mCity;
		}
		return mCity + ", " + mStateCountry;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoCodingAddressResult)) {
			return false;
		}
		// Equality and the hash both use the joined text, so two results that print the same line
		// count as one, e.g. in a set.
		return toSingleLineText().equals(((GeoCodingAddressResult) o).toSingleLineText());
	}

	@Override
	public int hashCode() {
		return toSingleLineText().hashCode();
	}
}
