/*
 * Builds the parameters for a getConfig request and then holds the parsed result: global
 * information, a Colors set, an image URL map and in-app purchase data. initApiCallParams fills
 * mApiCalls and may switch the call to POST, the setters store the parsed parts, and the image
 * getters look up fixed keys in the map.
 */
package de.zenletra.appframework.entities;

import android.app.Activity;

import de.zenletra.appframework.helper.DisplaySizeHelper;
import de.zenletra.appframework.helper.UserManager;
import de.zenletra.appframework.helper.VersionHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class Config extends CustomEntity {

	private GlobalInformation mGlobalInformation;
	private Colors mColors;
	private HashMap<String, String> mImages;
	private InAppPurchases mInAppPurchases;

	@Override
	public void initApiCallParams(Activity activity, boolean isOfflineCall, boolean reloadingData) {
		// A fresh map on each call drops any parameters left from an earlier call.
		mApiCalls = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", App.getInstance(activity).getAppIdAsString());
		params.put("appVersion", VersionHelper.getAppVersion(activity));
		params.put("os", "android");
		params.put("deviceType", DisplaySizeHelper.getDeviceType(activity));
		// The text "[{}]" stands for no stored login; any other value is sent as loginData and
		// makes this a POST request.
		if (!UserManager.getInstance(activity).getAuthentificationData().equals("[{}]")) {
			params.put("loginData", UserManager.getInstance(activity).getAuthentificationData());
			setIsPostRequest(true);
		}
		mApiCalls.put("getConfig", params);
	}

	@Override
	public String toString() {
		// Only when all three parts are present is their text joined; otherwise the fixed label is
		// returned.
		if ((this.mGlobalInformation != null) && (this.mColors != null) && (this.mImages != null)) {
			return this.mGlobalInformation.toString() + " - " + this.mColors.toString() + " - "
					+ this.mImages.toString();
		}
		return "Config";
	}

	public GlobalInformation getGlobalInformation() {
		return this.mGlobalInformation;
	}

	public void setGlobalInformation(GlobalInformation pGlobalInformation) {
		this.mGlobalInformation = pGlobalInformation;
	}

	public InAppPurchases getInAppPurchases() {
		return this.mInAppPurchases;
	}

	public void setInAppPurchases(InAppPurchases pInAppPurchases) {
		this.mInAppPurchases = pInAppPurchases;
	}

	public Colors getColors() {
		return this.mColors;
	}

	public void setColors(Colors pColors) {
		this.mColors = pColors;
	}

	public HashMap<String, String> getImages() {
		return this.mImages;
	}

	public void setImages(JSONObject pImages) {
		this.mImages = parseJSONToHashMap(pImages);
	}

	public String getBackgroundUrlImage() {
		// A null map gives an empty string, but a map lacking the key gives null, so callers must
		// handle both.
		return this.mImages != null ? this.mImages.get("background_url") : "";
	}

	public String getBackgroundUrlLandscapeImage() {
		return this.mImages != null ? this.mImages.get("background_url_landscape") : "";
	}

	public String getBackgroundUrlImageBig() {
		return this.mImages != null ? this.mImages.get("background_url_big") : "";
	}

	public String getBackgroundUrlLandscapeImageBig() {
		return this.mImages != null ? this.mImages.get("background_url_landscape_big") : "";
	}

	public String getIconForAccessoryView() {
		// Without a map these two fall back to a fixed drawable URI, not an empty string.
		return this.mImages != null ? this.mImages.get("icon_for_accessory_view") : "drawable://2130837679";
	}

	public String getIconForRouteView() {
		return this.mImages != null ? this.mImages.get("icon_for_route_view") : "drawable://2130837679";
	}
}
