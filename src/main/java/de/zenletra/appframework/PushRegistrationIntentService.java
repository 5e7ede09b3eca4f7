package de.zenletra.appframework;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

/**
 * Holt den Push Token beim Push-Dienst, speichert ihn und meldet ihn dem Server
 * (registerToken). Gelingt das nicht, bleibt "GCMRegistered" leer und die
 * Registrierung wird beim naechsten Start wiederholt.
 */
public class PushRegistrationIntentService extends IntentService {

	public PushRegistrationIntentService() {
		super(Constants.GCM_INTENT_SERVICE_DEBUG_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Blocks on the network; onHandleIntent runs on the service's worker thread.
			String token = InstanceID.getInstance(this).getToken(Constants.GCM_SENDER_ID,
					GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			Log.d("debug", "push token: " + token);
			SharedPreferenceHelper.getInstance(this).saveString(Constants.PREFS_PUSH_TOKEN, token);

			// registerPushToken liest die Config; der Dienst kann vor dem Laden in der Splash laufen
			if (ActivityMain.getConfig() == null) {
				// If no config was stored yet, the config stays null here.
				ActivityMain.setCurrentConfig((Config) SharedPreferenceHelper.getInstance(this).getCustomEntity(this, Constants.CALLS_GET_CONFIG));
			}
			// "GCMRegistered" setzt der DownloadManager, sobald der Server den Token angenommen hat
			ContentManager.registerPushToken(this);
		} catch (Exception e) {
			// Any failure, from the token fetch or the server call, is only logged; nothing
			// retries within this run.
			e.printStackTrace();
		}
	}
}
