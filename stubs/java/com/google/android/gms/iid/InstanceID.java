/*
 * Stand-in for Google's InstanceID of the push service (Google Cloud Messaging, play-services-gcm),
 * which is not served here. It hands out the push token the app registers with its server: one
 * token per sender id, kept for the life of the process, as the real service keeps it per install.
 * Only the calls PushRegistrationIntentService makes are here.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class InstanceID {

	private static InstanceID sInstance;

	private HashMap<String, String> mTokens = new HashMap<String, String>();

	private InstanceID() {
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new InstanceID();
		}
		return sInstance;
	}

	/**
	 * @param authorizedEntity the sender id
	 * @param scope            the scope of the token ("GCM")
	 */
	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		String key = authorizedEntity + "/" + scope;
		String token = mTokens.get(key);
		if (token == null) {
			token = authorizedEntity + ":" + UUID.randomUUID().toString();
			mTokens.put(key, token);
		}
		return token;
	}
}
