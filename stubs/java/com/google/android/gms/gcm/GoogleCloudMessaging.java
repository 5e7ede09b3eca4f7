/*
 * Stand-in for Google Cloud Messaging (play-services-gcm), which is not served here: only the
 * token scope PushRegistrationIntentService asks InstanceID for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
}
