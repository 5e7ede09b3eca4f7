package de.zenletra.appframework.helper;

import java.util.ArrayList;

/**
 * Merkt sich, nach welchen Berechtigungen (Request Codes) bereits gefragt wurde,
 * damit jede nur einmal angefragt wird.
 */
public class PermissionHelper {

	/**
	 * Held in memory only. After a process restart every request code counts as not asked.
	 */
	private static ArrayList<Integer> sAskedPermissions = new ArrayList<Integer>();

	public static boolean askedForPermission(int requestCode) {
		return sAskedPermissions.contains(requestCode);
	}

	public static void setAskedForPermission(int requestCode) {
		sAskedPermissions.add(requestCode);
	}
}
