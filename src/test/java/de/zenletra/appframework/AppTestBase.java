package de.zenletra.appframework;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oscard.app.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.zenletra.stubserver.StubServer;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.iid.InstanceID;

/**
 * Base of the app's tests: runs the stub server on the port the app's settings name, starts
 * the app from its launcher activity as the host would and waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The values the app's statics have in a new process. */
	private static final Map<Field, Object> INITIAL_STATICS = new HashMap<Field, Object>();

	protected StubServer mServer;
	private ExecutorService mAsyncTasks;

	@Before
	public void startServer() throws Exception {
		// Statics are reset before anything in this test touches the app's classes.
		resetSingletons();
		// AsyncTasks run one after another as on a device, on an executor of this test's own, so
		// that no task left over from the previous test holds them up
		mAsyncTasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(mAsyncTasks);
		// the device's identifier, which a real device always has
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.apiBaseUrl)).getPort();
		mServer = StubServer.start(port);
	}

	@After
	public void stopServer() throws InterruptedException {
		// Croutons still queued would otherwise show up in the next test's window.
		Crouton.cancelAllCroutons();
		// The loader is destroyed so the next test's app can set it up again. The check covers
		// tests that never set it up.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		mServer.stop();
		mAsyncTasks.shutdownNow();
		// a task still running would hand its result to the next test's app
		mAsyncTasks.awaitTermination(10, TimeUnit.SECONDS);
	}

	/** Starts the app with the launcher intent and returns ActivityMain once the splash hands over. */
	protected ActivityMain startApp() {
		return startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	protected ActivityMain startApp(Intent launchIntent) {
		// The splash is always started, whatever component the given intent names.
		launchIntent.setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);
		Robolectric.buildActivity(ActivitySplash.class, launchIntent).setup();
		// Robolectric only records started activities, so ActivityMain is built from the recorded
		// intent.
		Intent next = waitForStartedActivity(ActivityMain.class);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().visible().get();
		idle();
		return main;
	}

	/** Waits until an activity of the given class is started and returns its intent. */
	protected Intent waitForStartedActivity(final Class<? extends Activity> activityClass) {
		final Intent[] found = new Intent[1];
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Intent intent;
				// Intents for other activities, or without a component, are taken off the queue
				// and skipped.
				while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (intent.getComponent() != null && activityClass.getName().equals(intent.getComponent().getClassName())) {
						found[0] = intent;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
	protected void waitFor(BooleanSupplier condition) {
		// The limit is 10 s. The looper runs before each check so posted work is seen, and the 20
		// ms sleep lets background threads progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			sleep(20);
		}
	}

	/** Runs the main looper until the app's pending background work has settled. */
	protected void idle() {
		// 15 rounds of 20 ms, about 300 ms, then a last run of the looper.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of all shown TextViews below the view. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// Hidden or gone views and everything below them are skipped, so only shown texts count.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The last alert dialog shown (loading dialogs may have been shown after it). */
	protected static AlertDialog latestAlertDialog() {
		AlertDialog dialog = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// This keeps the last AlertDialog and ignores other dialogs. It returns null when none
			// was shown.
			dialog = shown instanceof AlertDialog ? (AlertDialog) shown : dialog;
		}
		return dialog;
	}

	/** The views of the given class below the view. */
	@SuppressWarnings("unchecked")
	protected static <T> List<T> find(View view, Class<T> viewClass) {
		List<T> found = new ArrayList<T>();
		// The view itself counts when it matches.
		if (viewClass.isInstance(view)) {
			found.add((T) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), viewClass));
			}
		}
		return found;
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored rather than dropped.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A new process starts with empty statics; the test JVM keeps the app's classes between
	 * tests, so the app's static state and that of the stand-ins is cleared.
	 */
	private static void resetSingletons() throws Exception {
		// The package can have several roots, such as separate class folders for app and test
		// classes.
		Enumeration<URL> roots = AppTestBase.class.getClassLoader().getResources("de/zenletra/appframework");
		while (roots.hasMoreElements()) {
			resetStatics(new File(roots.nextElement().toURI()), "de.zenletra.appframework");
		}
		resetStatics(GoogleAnalytics.class);
		resetStatics(InstanceID.class);
		GoogleAnalytics.HITS.clear();
		IabHelper.setPurchasedForTest(null);
	}

	private static void resetStatics(File dir, String pkg) throws Exception {
		for (File file : dir.listFiles()) {
			String name = file.getName();
			if (file.isDirectory()) {
				resetStatics(file, pkg + "." + name);
			} else if (name.endsWith(".class") && !name.contains("$")) {
				// Removes ".class", which is 6 characters. The class is loaded without being
				// initialized here.
				resetStatics(Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, AppTestBase.class.getClassLoader()));
			}
		}
	}

	private static void resetStatics(Class<?> clazz) throws Exception {
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			// Final fields cannot be set and keep their values.
			if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
				field.setAccessible(true);
				if (!INITIAL_STATICS.containsKey(field)) {
					// the first look initializes the class: what it holds then is its fresh state
					INITIAL_STATICS.put(field, field.get(null));
				}
				Object initial = INITIAL_STATICS.get(field);
				// Only null, primitives and strings are put back. Fields first seen holding
				// another object keep their current value, because that recorded instance may have
				// changed since.
				if (initial == null || field.getType().isPrimitive() || initial instanceof String) {
					field.set(null, initial);
				}
			}
		}
	}
}
