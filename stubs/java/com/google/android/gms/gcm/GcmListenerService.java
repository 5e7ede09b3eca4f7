/*
 * Stand-in for the listener service of Google Cloud Messaging (play-services-gcm), which is not
 * served here. The push service delivers a message by starting the listener service with an
 * intent whose extras are the message data (and "from", the sender); onMessageReceived gets them.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	/**
	 * @param from the sender id
	 * @param data the message data
	 */
	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
