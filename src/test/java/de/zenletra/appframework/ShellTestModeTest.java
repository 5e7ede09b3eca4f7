/*
 * Tests of test mode, run with the "mcc001" resource qualifier. `scan` registers an activity for
 * the zxing SCAN intent and grants the camera permission. It then starts the splash, taps the
 * scanner button, takes the scan request and answers it with a `SCAN_RESULT` string. Outcomes are
 * read from the preferences that start with "test_mode_", the started activities, the splash's
 * intro and progress views, and the calls `mServer` recorded. The navigation tests instead mark
 * test mode as set up and use the drawer's last row.
 */
package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.oscard.app.R;

import de.zenletra.appframework.database.DatabaseManager;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.stubserver.StubServer;

/**
 * Test mode (MCC 001): the QR intro and scan choosing the test app and its server, a bad code,
 * and the "QR-Code scannen" navigation entry that scans again.
 */
@Config(qualifiers = "mcc001")
public class ShellTestModeTest extends AppTestBase {

	@Test
	public void scannedCodeStartsTheTestAppFromItsServer() {
		// The code "1;live" must give app id 1, the non-dev server, and calls that all go to the
		// "live" base.
		ActivitySplash splash = scan("1;live");
		Intent main = waitForStartedActivity(ActivityMain.class);
		assertTrue(main != null);
		SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(splash);
		assertTrue(prefs.getBoolean("test_mode_is_initialized", false));
		// The default `true` is passed, so reading `false` proves the flag was written.
		assertFalse(prefs.getBoolean("test_mode_is_dev_server", true));
		// The default -1 is passed, so reading 1 proves the app id was stored from the code.
		assertEquals(1, prefs.getInteger("test_mode_app_id", -1));
		assertFalse(mServer.received().isEmpty());
		for (StubServer.Call call : mServer.received()) {
			assertEquals("live", call.base);
		}
	}

	@Test
	public void badCodeShowsTheErrorAndTheIntroAgain() {
		// The code "12;test" is refused by the splash.
		ActivitySplash splash = scan("12;test");
		// `idle` lets the error toast be posted before its text is read.
		idle();
		assertEquals("Es ist ein Fehler aufgetreten, bitte versuchen Sie es erneut.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.demo_app_intro).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.demo_app_calculating).getVisibility());
		assertFalse(SharedPreferenceHelper.getInstance(splash).getBoolean("test_mode_is_initialized", false));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A refused code starts no screen and makes no server call.
		assertTrue(mServer.received().isEmpty());
	}

	@Test
	public void scanEntryOfTheNavigationScansAgain() {
		// Marking test mode as set up lets `startApp` pass the intro and show the app with its
		// scan entry.
		SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("test_mode_is_initialized", true);
		ActivityMain main = startApp();
		ListView drawer = (ListView) main.findViewById(R.id.navigationDrawer);
		// The scan entry is the drawer's last row.
		int last = drawer.getAdapter().getCount() - 1;
		View entry = drawer.getAdapter().getView(last, null, drawer);
		assertEquals("QR-Code scannen", ((TextView) entry.findViewById(R.id.navigation_item_title)).getText().toString());

		entry.performClick();
		Intent splash = waitForStartedActivity(ActivitySplash.class);
		// `FLAG_ACTIVITY_CLEAR_TASK` makes the splash replace the running screens instead of
		// stacking on them.
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// The default `true` is passed, so reading `false` proves a re-scan resets the set-up
		// flag.
		assertFalse(SharedPreferenceHelper.getInstance(main).getBoolean("test_mode_is_initialized", true));
		// Starting the splash with that same intent shows the intro again, ready for a new scan.
		Activity intro = Robolectric.buildActivity(ActivitySplash.class, splash).setup().get();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.demo_app_intro).getVisibility());
	}

	/** The old app's stored offline pages go with a re-scan. */
	@Test
	public void scanEntryDropsTheStoredPages() {
		SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("test_mode_is_initialized", true);
		final ActivityMain main = startApp();
		// `lastSync` above 0 shows a sync finished, so pages have been stored before the entry is
		// tapped.
		waitFor(() -> SharedPreferenceHelper.getInstance(main).getLong("lastSync", 0L) > 0);
		assertTrue(DatabaseUtils.queryNumEntries(new DatabaseManager(main).getReadableDatabase(), "app_framework") > 0);
		ListView drawer = (ListView) main.findViewById(R.id.navigationDrawer);
		drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer).performClick();
		// The rows of the "app_framework" table are gone right after the click, with no wait in
		// between.
		assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseManager(main).getReadableDatabase(), "app_framework"));
	}

	/** Starts the splash, taps "start scanner" and returns the scanner's answer. */
	private ActivitySplash scan(String contents) {
		// The camera permission is granted first so the scanner can start without a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// A `ResolveInfo` for the SCAN intent makes the zxing scanner appear installed, so the
		// intent resolves.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);
		final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.demo_app_intro).getVisibility());
		splash.findViewById(R.id.start_qr_code_scanner).performClick();

		// `getNextStartedActivityForResult` takes the scanner request that the button click
		// started.
		ShadowActivity.IntentForResult scan = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		// Removes that same start from the application's list, so the later checks see only
		// activities started after the scan.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// `receiveResult` delivers `RESULT_OK` with the scanned text under "SCAN_RESULT" for the
		// pending request.
		shadowOf(splash).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Either outcome ends the wait: the progress view hidden again after a refused
				// code, or a started activity after an accepted one.
				return splash.findViewById(R.id.demo_app_calculating).getVisibility() == View.GONE
						|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return splash;
	}
}
