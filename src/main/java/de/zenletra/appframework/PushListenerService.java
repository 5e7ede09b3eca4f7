/*
 * Handles an incoming push message by reading its text and push ID, saving both to shared
 * preferences and posting a notification. Tapping the notification starts ActivitySplash with the
 * hasPush flag, the push ID and, when AppFrameworkApplication reports the app as running, a
 * running flag.
 */
package de.zenletra.appframework;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.oscard.app.R;

import de.zenletra.appframework.helper.SharedPreferenceHelper;

/**
 * Empfaengt Push-Nachrichten (Daten "message" und "pushId"), merkt sich Text
 * und Push-ID und zeigt eine Benachrichtigung, die die App mit "hasPush"
 * oeffnet (ActivityMain zeigt dann den PushDialog oder die Push-Details-Seite).
 */
public class PushListenerService extends GcmListenerService {

	/**
	 * On Android O and later, every notification is posted to this single channel.
	 */
	private static final String CHANNEL_ID = "push";

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString(Constants.EXTRA_MESSAGE, "");
		// Stays 0 when the push ID is missing or not a number, for example "abc".
		int pushId = 0;
		try {
			pushId = Integer.parseInt(data.getString(Constants.PARAM_PUSH_ID, "0"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		SharedPreferenceHelper.getInstance(this).saveString(Constants.NEW_NOTIFICATION, message);
		SharedPreferenceHelper.getInstance(this).saveInteger(Constants.PREFS_PUSH_DETAILS_ID, pushId);
		sendNotification(message, pushId);
	}

	/**
	 * Zeigt die Benachrichtigung mit der ID 1 (die ActivitySplash entfernt sie wieder).
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(String message, int pushId) {
		Intent intent = new Intent(this, ActivitySplash.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Constants.PREFS_HAS_PUSH, true);
		intent.putExtra(Constants.PREFS_PUSH_DETAILS, pushId);
		// The running flag is added only while the app runs, so a receiver that reads it with a
		// default sees false otherwise.
		if (AppFrameworkApplication.isRunning()) {
			intent.putExtra(Constants.PREFS_IS_APP_RUNNING, true);
		}
		// Request code 0 combined with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push
		// and overwrites its extras with the newest push ID. FLAG_IMMUTABLE prevents the receiver
		// from changing those extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O on, a notification needs a channel. Creating the channel again with the
		// same ID does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// Because the notification ID is always 1, each new push replaces the previous
		// notification instead of adding another.
		manager.notify(1, builder.build());
	}
}
