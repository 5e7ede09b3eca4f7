/*
 * Tests of push handling, driven through Robolectric against the stub server `mServer` and the
 * app's shared preferences. Registration runs `PushRegistrationIntentService` directly. A push
 * goes in through `PushListenerService`, and the test takes the content intent of notification 1,
 * then starts the app with that intent as a notification tap would. The `AppFrameworkApplication`
 * running flag must be set before `receivePush`, because the tap intent gets or lacks its
 * `isAppRunning` extra when the push arrives. That extra splits the cold path (details page) from
 * the dialog path.
 */
package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.helper.SharedPreferenceHelper;

/**
 * Push: the token registration, a received message giving notification 1, and its tap leading
 * to the push-details page (cold start) or to the push dialog (app running) and from there to
 * the details page.
 */
public class ShellPushTest extends AppTestBase {

	@Test
	public void tokenIsRegisteredWithTheServer() {
		final ActivityMain main = startApp();
		// `startCommand(0, 1)` runs the service's start with no flags and start id 1, without the
		// app asking for registration itself.
		Robolectric.buildIntentService(PushRegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Registration counts as done once "GCMRegistered" holds a non-empty string;
				// `waitFor` keeps asking this supplier.
				return !SharedPreferenceHelper.getInstance(main).getString("GCMRegistered", "").isEmpty();
			}
		});
		String token = SharedPreferenceHelper.getInstance(main).getString("pushToken", "");
		// The token kept under "pushToken" must be among those the server received, so the app
		// sent the same token it stored.
		assertTrue(mServer.tokens().containsKey(token));
	}

	@Test
	public void refusedTokenIsNotTakenAsRegistered() {
		startApp();
		// `setFailing(true)` makes the server refuse the calls, so the registration gets an error
		// answer.
		mServer.setFailing(true);
		Robolectric.buildIntentService(PushRegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
		// the app has handled the server's answer
		waitFor(() -> !SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getEntityFromJSON("RegisterToken").isEmpty());
		// "GCMRegistered" stays empty after the refused answer, so only a successful answer marks
		// the token as registered.
		assertEquals("", SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("GCMRegistered", ""));
	}

	@Test
	public void pushOnColdStartOpensItsDetailsPage() {
		// the app (with tabs) has run before, its token is registered, and it is no longer running
		mServer.put("config.global_information.navbar_position", 1);
		// This first run registers the token and loads the tab configuration; clearing the running
		// flag afterwards makes the next push arrive as if the app were closed.
		startApp();
		AppFrameworkApplication.setIsRunning(false);
		Intent tap = receivePush("Sommerfest verschoben", "1");
		// A push received while not running carries no `isAppRunning` extra, which is what later
		// sends the start down the cold path.
		assertFalse(tap.hasExtra("isAppRunning"));

		final ActivityMain main = startApp(tap);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "Push-Nachricht".equals(title(main));
			}
		});
		// The details page was fetched with the push id of the message, "1", as the `pushId`
		// parameter of the first `getPushDetails` call.
		assertEquals("1", mServer.received("getPushDetails").get(0).params.get("pushId"));
		Dialog dialog = pushDialog(main);
		assertEquals("Sommerfest verschoben", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// On the cold path the dialog only repeats the message; its open button is hidden because
		// the details page is already on screen.
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_positive_button).getVisibility());
	}

	/** A push the server does not know: the cold start goes on to the first page as without it. */
	@Test
	public void pushOnColdStartWhoseDetailsFailOpensTheFirstPage() {
		startApp();
		AppFrameworkApplication.setIsRunning(false);
		// Push id "99" gets no details from the server, so the cold start must carry on as a plain
		// start.
		final ActivityMain main = startApp(receivePush("Unbekannt", "99"));
		waitFor(() -> "Start".equals(title(main)));
		// `pushDetailsId` reads as the default 0, so no id from the failed push is left for a
		// later start.
		assertEquals(0, SharedPreferenceHelper.getInstance(main).getInteger("pushDetailsId", 0));
		// Exactly one `getPushDetails` call was made: the failure is not retried.
		assertEquals(1, mServer.received("getPushDetails").size());
	}

	@Test
	public void pushWhileRunningShowsTheDialogThatOpensTheDetailsPage() {
		// without the config's colours the dialog's texts take the default one, opaque
		mServer.put("config.colors.alert_view_title_color", JSONObject.NULL);
		// Both colour keys are set to JSON null so the dialog must fall back to its default
		// colours.
		mServer.put("config.colors.alert_view_description_color", JSONObject.NULL);
		startApp();
		Intent tap = receivePush("Neue Inhalte", "1");
		// The app is still running from `startApp`, so the tap intent carries `isAppRunning` =
		// true.
		assertTrue(tap.getBooleanExtra("isAppRunning", false));

		final ActivityMain main = startApp(tap);
		// A tap while running does not navigate by itself; the first page stays and the dialog is
		// shown over it.
		assertEquals("Start", title(main));
		Dialog dialog = pushDialog(main);
		assertEquals("Neue Inhalte", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// Alpha 0xff means fully opaque: the fallback colour for the title is a visible one.
		assertEquals(0xff, Color.alpha(((TextView) dialog.findViewById(R.id.dialog_title)).getCurrentTextColor()));
		assertEquals(0xff, Color.alpha(((TextView) dialog.findViewById(R.id.dialog_message)).getCurrentTextColor()));

		View open = dialog.findViewById(R.id.dialog_positive_button);
		assertEquals(View.VISIBLE, open.getVisibility());
		// A down and an up event at (1, 1) inside the button, with the same event time, make a
		// click through the touch path rather than `performClick`.
		long now = SystemClock.uptimeMillis();
		open.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		open.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The open button leads to the same details page that the cold start shows.
				return "Push-Nachricht".equals(title(main));
			}
		});
	}

	/** Delivers a push message to the listener and returns the intent its notification opens. */
	private Intent receivePush(String message, String pushId) {
		// The extras mirror a GCM message: sender id, text and push id.
		Intent push = new Intent().putExtra("from", Constants.GCM_SENDER_ID).putExtra("message", message).putExtra("pushId", pushId);
		Robolectric.buildService(PushListenerService.class, push).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The listener posts the push under notification id 1; `getNotification` gives null when
		// none was posted, which `assertNotNull` catches.
		Notification notification = shadowOf(manager).getNotification(1);
		assertNotNull(notification);
		// `getSavedIntent` yields the intent wrapped in the notification's `PendingIntent`, the
		// one a tap would start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ActivitySplash.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("hasPush", false));
		return tap;
	}

	/**
	 * Waits until the fragment tagged "newNotification" exists, has a `Dialog`, and that dialog is
	 * showing, then looks it up again and returns the `Dialog`.
	 */
	private Dialog pushDialog(final ActivityMain main) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("newNotification");
				// Each part is checked in order, because the fragment and its dialog appear at
				// different times while the activity settles.
				return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
			}
		});
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("newNotification")).getDialog();
	}

	/**
	 * Reads the page title from the `actionBarTitle` `TextView`, the value every wait and
	 * assertion here compares.
	 */
	private static String title(ActivityMain main) {
		return ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString();
	}
}
