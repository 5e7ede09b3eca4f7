/*
 * Lets the user attend or decline a Facebook event and keeps a StyledFrameLayout showing the
 * state. run reuses or reopens the Facebook session and asks FacebookEventHelper whether the user
 * attends, and click sends an attend or decline request depending on mIsAttending. Both paths set
 * mProgressbarVisible and push it through updateData before the request, and the inner callbacks
 * clear it, set mTitle and mIsAttending, and refresh the view. Until run's query reports
 * attending, mIsAttending is false, so a first click attends.
 */
package de.zenletra.appframework.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.Session;
import com.facebook.android.FacebookError;
import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.entities.TableSliderSmallFacebookEventFacesImagesSquareItem;
import de.zenletra.appframework.helper.CroutonColorsHelper;
import de.zenletra.appframework.helper.GoogleAnalyticsHelper;
import de.zenletra.appframework.helper.facebook.FacebookEventHelper;
import de.zenletra.appframework.helper.facebook.FacebookUICallback;
import de.zenletra.appframework.views.StyledFrameLayout;
import de.zenletra.appframework.views.TableSliderSmallFacebookEventFacesImagesSquareItemView;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionparticipateFacebookEvent extends Action {

	/**
	 * Found lazily by setFacesView and stays null when the page has no faces item, so every use
	 * checks for null first.
	 */
	private TableSliderSmallFacebookEventFacesImagesSquareItemView mFacesView;
	/**
	 * Chooses whether click attends or declines. IsAttendingCallback sets it to true, and each
	 * completed attend or decline flips it.
	 */
	private boolean mIsAttending = false;
	/**
	 * Set while a request runs and cleared by every callback outcome. click ignores taps while it
	 * is set, so only one attend or decline is pending at a time.
	 */
	private boolean mProgressbarVisible = false;
	/**
	 * Title from before any change, so a successful decline can put it back.
	 */
	private String mOriginalTitle = "";
	private String mTitle = "";
	private String mSubtitle = "";

	public ActionparticipateFacebookEvent(final Context pContext,
			final JSONObject action) throws JSONException {
		super(pContext, action);
	}

	@Override
	public void run(final View view) throws JSONException {
		// the options menu (TabOptionsCallback) runs it without a view
		if (view == null) {
			return;
		}
		// init data
		long eId = mParams.getLong(Constants.JSON_KEY_EID);
		// Read on each run, before the session check; the cast throws ClassCastException for any
		// view that is not a StyledFrameLayout.
		this.mOriginalTitle = (String) ((StyledFrameLayout) view)
				.getValue("title");

		FacebookEventHelper facebook = new FacebookEventHelper(
				(ActivityMain) mContext);

		// A missing or closed session is reopened with allowLoginUI false, so only a cached login
		// can open it and no login screen appears.
		Session session = Session.getActiveSession();
		// a session may exist without being opened
		if ((session == null) || (!session.isOpened())) {
			session = Session.openActiveSession((Activity) mContext, false,
					null);
		}
		// check if session exists or if it got opened successful
		if (session != null && session.isOpened()) {
			// Without an opened session nothing changes: progress stays off and mIsAttending keeps
			// its value.
			this.mProgressbarVisible = true;
			((StyledFrameLayout) view).updateData(this);
			// The callback holds the view so it can clear the progress and refresh it whatever the
			// outcome.
			facebook.isUserAttending(eId, new IsAttendingCallback((StyledFrameLayout)view));
		}
	}

	@Override
	public void click(View view) throws JSONException {
		// Taps are dropped while run's status query or an earlier click is still pending.
		if(!this.mProgressbarVisible){
			mTrackingHeader = String.valueOf(mParams.getLong(Constants.JSON_KEY_EID));
			GoogleAnalyticsHelper.getInstance(mContext).trackAction(getClass().getSimpleName(),
					mTrackingHeader);
			this.mProgressbarVisible = true;
			((StyledFrameLayout) view).updateData(this);
			// If the page has no faces item, the search runs again on every click.
			if (this.mFacesView == null) {
				setFacesView();
			}
			// The faces list, if the page has one, changes right away, before the callback reports
			// the outcome.
			if(!this.mIsAttending) {
				// Attend shows change_title on success, while decline restores mOriginalTitle.
				clickAttend(view);
				if (this.mFacesView != null) {
					this.mFacesView.drawUsers();
				}
			}else{
				clickDecline(view);
				if (this.mFacesView != null) {
					this.mFacesView.drawEmptyList();
				}
			}
		}
	}
	
	/**
	 * A FacebookError thrown when the request is sent is handled here; failures reported later
	 * reach AttendDeclineCallback.error, which shows the same message.
	 */
	private void clickAttend(final View view) throws JSONException{
		long eId = this.mParams.getLong(Constants.JSON_KEY_EID);
		FacebookEventHelper facebook = new FacebookEventHelper(
				(ActivityMain) mContext);
		try {
			facebook.attendUser(eId, new AttendDeclineCallback((StyledFrameLayout) view, this.mParams.getString(Constants.JSON_KEY_CHANGE_TITLE)));
		} catch (FacebookError e) {
			Crouton.makeText((Activity) mContext,
					mContext.getString(R.string.fb_error),
					CroutonColorsHelper.getRedStyle(), R.id.fragmentContainer).show();
			this.mProgressbarVisible = false;
			((StyledFrameLayout) view).updateData(this);
		}
	}
	/**
	 * Passes the title captured in run, so a successful decline shows the page's first title
	 * again.
	 */
	private void clickDecline(final View view) throws JSONException {
		long eId = this.mParams.getLong(Constants.JSON_KEY_EID);
		FacebookEventHelper facebook = new FacebookEventHelper(
				(ActivityMain) mContext);
		try {
			facebook.declineUser(eId, new AttendDeclineCallback((StyledFrameLayout) view,this.mOriginalTitle));
		} catch (FacebookError e) {
			Crouton.makeText((Activity) mContext,
					mContext.getString(R.string.fb_error),
					CroutonColorsHelper.getRedStyle(), R.id.fragmentContainer).show();
			this.mProgressbarVisible = false;
			((StyledFrameLayout) view).updateData(this);
		}
	}

	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		// TODO Actions of type "participateFacebookEvent" really need an intent? i don't think so
		return null;
	}
	
	public boolean isProgressbarVisible(){
		return this.mProgressbarVisible;
	}

	public void setProgressbarVisible(boolean visible) {
		this.mProgressbarVisible = visible;
	}
	public String getTitle() {
		return this.mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public String getSubtitle() {
		return this.mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		this.mSubtitle = subtitle;
	}
	
	/**
	 * Walks every item of every group; with several faces items the last one wins, and with none
	 * mFacesView keeps its old value.
	 */
	private void setFacesView() {
		Iterator<GroupMap> groupIterator = this.mGroupMap.iterator();
		while (groupIterator.hasNext()) {
			GroupMap groupMap = groupIterator.next();
			Iterator<CustomEntity> itemIterator = groupMap.getGroupItems().iterator();
			while (itemIterator.hasNext()) {
				CustomEntity item = itemIterator.next();
				if (item instanceof TableSliderSmallFacebookEventFacesImagesSquareItem) {
					this.mFacesView = (TableSliderSmallFacebookEventFacesImagesSquareItemView) ((TableSliderSmallFacebookEventFacesImagesSquareItem) item)
							.getViewObject();
				}
			}
		}
	}
	/**
	 * Handles run's status query. Only the attending status changes mTitle and mIsAttending; any
	 * other status just clears the progress.
	 */
	private class IsAttendingCallback extends FacebookUICallback{
		private StyledFrameLayout view = null;
		
		public IsAttendingCallback(final StyledFrameLayout view){
			this.view = view;
		}
		
		@Override
		public void complete(String data) {
			ActionparticipateFacebookEvent.this.mProgressbarVisible = false;
			try {
				if (data.equals(Constants.FACEBOOK_USER_STATUS_EVENT_ATTENDING)) {
					// A missing change_title key throws before mIsAttending is set, so the state
					// stays "not attending". The exception is caught and the view is still
					// refreshed.
					ActionparticipateFacebookEvent.this.mTitle = ActionparticipateFacebookEvent.this.mParams
							.getString(Constants.JSON_KEY_CHANGE_TITLE);
					ActionparticipateFacebookEvent.this.mIsAttending = true;
					if (ActionparticipateFacebookEvent.this.mFacesView == null) {
						ActionparticipateFacebookEvent.this.setFacesView();
					}
					if (ActionparticipateFacebookEvent.this.mFacesView != null) {
						ActionparticipateFacebookEvent.this.mFacesView
								.drawUsers();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Placed after the try block so the progress is cleared on screen even when the JSON
			// read fails.
			this.view.updateData(ActionparticipateFacebookEvent.this);
		}

		@Override
		public void error(String data) {
			ActionparticipateFacebookEvent.this.mProgressbarVisible = false;
			this.view.updateData(ActionparticipateFacebookEvent.this);			
		}

		@Override
		public void cancel() {
			ActionparticipateFacebookEvent.this.mProgressbarVisible = false;
			this.view.updateData(ActionparticipateFacebookEvent.this);	
		}
		
	}
	/**
	 * Serves both attend and decline; newTitle is fixed when the request starts. complete toggles
	 * mIsAttending instead of setting it, so correctness depends on the click guard allowing one
	 * request at a time.
	 */
	private class AttendDeclineCallback extends FacebookUICallback{
		private StyledFrameLayout actionView = null;
		private String newTitle;
		public AttendDeclineCallback(final StyledFrameLayout view, String newTitle){
			this.actionView = view;
			this.newTitle= newTitle;
		}

		@Override
		public void error(String data) {
			Crouton.makeText((Activity) ActionparticipateFacebookEvent.this.mContext,
					ActionparticipateFacebookEvent.this.mContext.getString(R.string.fb_error),
					CroutonColorsHelper.getRedStyle(), R.id.fragmentContainer).show();
					ActionparticipateFacebookEvent.this.mProgressbarVisible = false;
					this.actionView.updateData(ActionparticipateFacebookEvent.this);
			
		}

		@Override
		public void complete(String data) {
			ActionparticipateFacebookEvent.this.mTitle = this.newTitle;
			ActionparticipateFacebookEvent.this.mProgressbarVisible = false;
			this.actionView.updateData(ActionparticipateFacebookEvent.this);
			// The flip comes after updateData, so that refresh still sees the old value. Example:
			// not attending, attend succeeds, so title becomes change_title, progress clears, view
			// refreshes, then mIsAttending becomes true.
			ActionparticipateFacebookEvent.this.mIsAttending = !ActionparticipateFacebookEvent.this.mIsAttending;
		}

		@Override
		public void cancel() {
			// Cancel clears the progress and leaves the title and attendance unchanged.
			ActionparticipateFacebookEvent.this.mProgressbarVisible = false;
			this.actionView.updateData(ActionparticipateFacebookEvent.this);
			
		}
		
	}
}
