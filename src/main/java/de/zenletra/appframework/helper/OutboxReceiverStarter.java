package de.zenletra.appframework.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Arms the alarm that sends the outbox (the forms saved as NOT_SEND) through OutboxReceiver:
 * start sends at once and then every fifteen minutes until stop; startAlarmIntent tries once more
 * later, after the server refused a form.
 */
public class OutboxReceiverStarter {

	/**
	 * Distinct request codes give two separate PendingIntents for the same intent. A retry never
	 * replaces the repeating alarm, and each one is cancelled on its own.
	 */
	private static final int REQUEST_CODE_REPEATING = 0;
	private static final int REQUEST_CODE_RETRY = 1;

	public static void start(Context context) {
		// Fires at once, then about every fifteen minutes. The elapsed time counts from boot, and
		// the alarm wakes the device.
		getAlarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, getPendingIntent(context, REQUEST_CODE_REPEATING));
	}

	public static void stop(Context context) {
		getAlarmManager(context).cancel(getPendingIntent(context, REQUEST_CODE_REPEATING));
		getAlarmManager(context).cancel(getPendingIntent(context, REQUEST_CODE_RETRY));
	}

	public static void startAlarmIntent(Context context) {
		// One-shot, fifteen minutes from now. A second call replaces a pending retry because the
		// PendingIntent matches.
		getAlarmManager(context).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, getPendingIntent(context, REQUEST_CODE_RETRY));
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent getPendingIntent(Context context, int requestCode) {
		Intent intent = new Intent(context, OutboxReceiver.class);
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
