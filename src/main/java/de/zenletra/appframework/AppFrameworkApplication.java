package de.zenletra.appframework;

import android.app.Application;
import android.content.Context;

import com.oscard.app.R;

/**
 * Application der App. Merkt sich die sichtbare {@link ActivityMain} und ob die
 * App gerade laeuft (fuer den Push Listener).
 */
public class AppFrameworkApplication extends Application {

	/**
	 * true, solange ActivityMain gestartet ist (onStart bis onStop)
	 */
	private static boolean sIsRunning = false;

	/**
	 * die aktuell sichtbare ActivityMain
	 */
	private ActivityMain mCurrentActivity = null;

	/**
	 * Null until an ActivityMain registers itself.
	 */
	public ActivityMain getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(ActivityMain currentActivity) {
		mCurrentActivity = currentActivity;
	}

	/**
	 * Static and not persisted: after the process is killed it reads false again until set.
	 */
	public static void setIsRunning(boolean isRunning) {
		sIsRunning = isRunning;
	}

	public static boolean isRunning() {
		return sIsRunning;
	}

	/**
	 * @return true, wenn die App als Test-App (QR Code, Dev/Live Server) gebaut ist
	 */
	public static boolean isTestMode(Context context) {
		// Read from a build resource, so it cannot change at runtime.
		return context.getResources().getBoolean(R.bool.test_mode);
	}
}
