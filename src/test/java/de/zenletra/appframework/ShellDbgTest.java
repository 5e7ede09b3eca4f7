package de.zenletra.appframework;

import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.oscard.app.R;

public class ShellDbgTest extends AppTestBase {
	@Test
	public void debug() throws Exception {
		AppFrameworkApplication.setIsRunning(false);
		Intent push = new Intent().putExtra("from", Constants.GCM_SENDER_ID).putExtra("message", "x").putExtra("pushId", "1");
		Robolectric.buildService(PushListenerService.class, push).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
		System.out.println("DBG0 tap=" + tap.getExtras());
		ActivityMain main = startApp(tap);
		System.out.println("DBG01 intent=" + main.getIntent().getExtras());
		for (int i = 0; i < 8; i++) { idle(); sleep(300); }
		System.out.println("DBG1 title=" + ((TextView) main.findViewById(R.id.actionBarTitle)).getText() + " frags=" + main.getSupportFragmentManager().getFragments() + " cur=" + main.getCurrentFragment() + " texts=" + texts(main.findViewById(R.id.fragmentContainer)) + " calls=" + mServer.received());
	}
}
