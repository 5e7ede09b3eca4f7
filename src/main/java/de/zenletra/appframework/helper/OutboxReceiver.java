package de.zenletra.appframework.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

/**
 * Woken by the alarm of OutboxReceiverStarter: sends the forms of the outbox.
 */
public class OutboxReceiver extends BroadcastReceiver {

	/**
	 * A JSONException is only logged, so it never leaves onReceive.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			FormularHelper.sendOutboxContent(context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
