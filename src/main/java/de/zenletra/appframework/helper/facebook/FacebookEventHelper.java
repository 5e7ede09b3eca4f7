/*
 * Wraps Facebook Graph API calls about events and hands each result to a FacebookUICallback. Every
 * public method first takes the open active session from openSession. Reading the RSVP needs two
 * chained asynchronous requests: the first gets the user's id and the second gets that user's
 * invitation. Attending and declining each make one POST to an event edge.
 */
package de.zenletra.appframework.helper.facebook;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphUser;

import de.zenletra.appframework.ActivityMain;

import org.json.JSONArray;

/**
 * The user's RSVP to a Facebook event through the Graph API of the open session. Without an open
 * session every call reports error("no session").
 */
public class FacebookEventHelper {

	private static final String NO_SESSION = "no session";

	private ActivityMain mActivity;

	public FacebookEventHelper(ActivityMain activity) {
		mActivity = activity;
	}

	/**
	 * Completes with the user's rsvp_status for the event ("attending", "declined", ...), or ""
	 * when the user is not invited.
	 */
	public void isUserAttending(final long eventId, final FacebookUICallback callback) {
		final Session session = openSession(callback);
		if (session == null) {
			return;
		}
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user == null) {
					callback.error(errorMessage(response));
					return;
				}
				// The invitation edge is addressed by the user's id, so this second request can
				// only be built inside the first one's callback; for event 123 and user 456 the
				// path is "123/invited/456".
				new Request(session, eventId + "/invited/" + user.getId(), null, HttpMethod.GET, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (response.getError() != null) {
							callback.error(errorMessage(response));
							return;
						}
						JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
						// An empty or missing data array means this user has no invitation, which
						// is reported as an empty string.
						callback.complete(data != null && data.length() > 0
								? data.optJSONObject(0).optString("rsvp_status") : "");
					}
				}).executeAsync();
			}
		}).executeAsync();
	}

	public void attendUser(long eventId, FacebookUICallback callback) throws FacebookError {
		rsvp(eventId + "/attending", callback);
	}

	public void declineUser(long eventId, FacebookUICallback callback) throws FacebookError {
		rsvp(eventId + "/declined", callback);
	}

	private void rsvp(String path, final FacebookUICallback callback) {
		Session session = openSession(callback);
		if (session == null) {
			return;
		}
		new Request(session, path, null, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					callback.error(errorMessage(response));
				} else {
					// On success the whole returned JSON object goes to the callback as text.
					callback.complete(response.getGraphObject().getInnerJSONObject().toString());
				}
			}
		}).executeAsync();
	}

	/**
	 * The open active session, or null after reporting error("no session").
	 */
	private Session openSession(FacebookUICallback callback) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			callback.error(NO_SESSION);
			return null;
		}
		return session;
	}

	private static String errorMessage(Response response) {
		// Gives an empty message when the response carries no error, as when the user comes back
		// null without an error.
		return response.getError() != null ? response.getError().getErrorMessage() : "";
	}
}
