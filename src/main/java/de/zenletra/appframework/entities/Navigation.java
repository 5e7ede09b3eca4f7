package de.zenletra.appframework.entities;

import android.app.Activity;

import de.zenletra.appframework.helper.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The navigation entries of the getNavigation call.
 */
public class Navigation extends CustomEntity {

	private ArrayList<TabBarItem> mItems = new ArrayList<TabBarItem>();

	/**
	 * The navigation depends on the logged in user, so the login data is sent (as POST) like for
	 * the config.
	 */
	@Override
	public void initApiCallParams(Activity activity, boolean isOfflineCall, boolean reloadingData) {
		mApiCalls = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> params = new HashMap<String, String>();
		// Login data of "[{}]" counts as none. In that case no params are sent and the request
		// type is left unchanged.
		if (!UserManager.getInstance(activity).getAuthentificationData().equals("[{}]")) {
			params.put("loginData", UserManager.getInstance(activity).getAuthentificationData());
			setIsPostRequest(true);
		}
		// The params may be empty when nobody is logged in.
		mApiCalls.put("getNavigation", params);
	}

	public ArrayList<TabBarItem> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<TabBarItem> items) {
		mItems = items;
	}

	public void addItem(TabBarItem item) {
		mItems.add(item);
	}
}
