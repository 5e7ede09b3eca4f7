package de.zenletra.appframework;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import android.provider.Settings;

public class MapsDebugTest extends MapsTestSupport {
	@Test
	public void debug() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		ActivityMain main = startApp();
		System.out.println("DBG frag " + shownFragment(main) + " calls " + mServer.received());
		openNavigationEntry(main, "Premium");
		for (int i = 0; i < 20; i++) idle();
		System.out.println("DBG frag " + shownFragment(main) + " intent " + main.getIntent().getExtras() + " calls " + mServer.received());
		System.out.println("DBG texts " + texts(main.getWindow().getDecorView()));
	}
}
