/*
 * Holds two lists of purchase identifier strings, one per platform, each filled from a JSON array
 * by its setter; toString returns an empty string.
 */
package de.zenletra.appframework.entities;

import java.util.ArrayList;

import org.json.JSONArray;

public class InAppPurchases extends CustomEntity {
	private ArrayList<String> mIos = new ArrayList<String>();
	private ArrayList<String> mAndroid = new ArrayList<String>();

	public ArrayList<String> getIos() {
		return mIos;
	}
	
	public void setIos(JSONArray iosArray) {
		// Each call starts a new list, so earlier entries are dropped; if reading fails partway,
		// the entries read so far stay and the error is only printed.
		mIos = new ArrayList<String>();
		try {
			for (int i = 0; i < iosArray.length(); i++) {
				mIos.add(iosArray.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<String> getAndroid() {
		return mAndroid;
	}
	
	public void setAndroid(JSONArray androidArray) {
		mAndroid = new ArrayList<String>();
		try {
			for (int i = 0; i < androidArray.length(); i++) {
				mAndroid.add(androidArray.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		String debug = "";
		return debug;
	}
}
