package de.zenletra.appframework.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.database.DatabaseManager;

import org.json.JSONException;

/**
 * Receives CONNECTIVITY_CHANGE: when the device is online again and forms wait in the outbox,
 * they are sent.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast also comes when the connection is lost; since && short-circuits, the
		// database is only queried when online.
		if (ConnectionHelper.isOnline(context) && new DatabaseManager(context).getAllForms(Constants.FormType.NOT_SEND).size() > 0) {
			try {
				FormularHelper.sendOutboxContent(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
