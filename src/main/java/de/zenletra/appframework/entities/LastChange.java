package de.zenletra.appframework.entities;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Change stamps of the getLastChange call: "config" and "nav_items" tell whether config and
 * navigation must be loaded again, "nav_content" whether the open page must be reloaded.
 */
public class LastChange extends CustomEntity {

	/**
	 * Both stamps share one map, under the keys "config" and "nav_items" written by the setters
	 * below.
	 */
	private HashMap<String, String> mConfig = new HashMap<String, String>();
	/**
	 * Starts empty, so it is not null before setNavContent runs.
	 */
	private String mNavContent = "";
	private HashMap<String, String> mBackgroundImages = new HashMap<String, String>();

	/**
	 * @return the stamps under the keys "config" and "nav_items"
	 */
	public HashMap<String, String> getConfig() {
		return mConfig;
	}

	public void setConfig(String configStamp) {
		mConfig.put("config", configStamp);
	}

	public void setNavItems(String navItemsStamp) {
		mConfig.put("nav_items", navItemsStamp);
	}

	public String getNavContent() {
		return mNavContent;
	}

	public void setNavContent(String navContent) {
		mNavContent = navContent;
	}

	public HashMap<String, String> getBackgroundImages() {
		return mBackgroundImages;
	}

	public void setBackgroundImages(JSONObject backgroundImages) {
		// Replaces the whole map instead of merging into the old one.
		mBackgroundImages = parseJSONToHashMap(backgroundImages);
	}
}
