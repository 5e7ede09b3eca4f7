package de.zenletra.appframework.helper.facebook;

/**
 * Result of a Facebook call, delivered on the UI thread: complete with the answer, error with a
 * message, or cancel.
 */
public abstract class FacebookUICallback {

	/**
	 * The answer as text, e.g. an rsvp status or a JSON string.
	 */
	public abstract void complete(String data);

	public abstract void error(String message);

	public abstract void cancel();
}
