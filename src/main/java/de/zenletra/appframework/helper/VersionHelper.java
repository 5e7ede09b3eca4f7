package de.zenletra.appframework.helper;

import android.content.Context;

/**
 * The app's version name and comparisons with it.
 */
public class VersionHelper {

	/**
	 * @return the version name of the app, e.g. "4.3.3", or "" when it cannot be read
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Compares dotted versions part by part as numbers ("4.10" is higher than "4.9").
	 *
	 * @return true when version is higher than the app's version
	 */
	public static boolean isVersionHigher(Context context, String version) {
		String[] parts = version.split("\\.");
		String[] appParts = getAppVersion(context).split("\\.");
		try {
			for (int i = 0; i < Math.max(parts.length, appParts.length); i++) {
				// Missing parts count as 0, so "4.3" equals "4.3.0" and is not higher.
				int part = i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
				int appPart = i < appParts.length ? Integer.parseInt(appParts[i].trim()) : 0;
				if (part != appPart) {
					return part > appPart;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}
}
