package de.zenletra.appframework.fragments;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.FormularHelper;

import org.json.JSONException;

/**
 * The forms saved as drafts on this device (apiPoint "showDrafts"): a row opens its form, the
 * contextual action mode (long tap) deletes the marked forms. The title comes from the "title"
 * param of the opening action, else the title shown stays.
 */
public class FragmentshowDrafts extends FragmentgetPage {

	/**
	 * The type of the forms listed.
	 */
	protected Constants.FormType getFormType() {
		return Constants.FormType.DRAFT;
	}

	/**
	 * The list is read from the database, not loaded from the server.
	 */
	@Override
	public void loadData() {
		try {
			mPage = FormularHelper.getFormContent(sActivity, getFormType());
			// The "title" param wins; without it the activity's current title is kept as the
			// header.
			mPage.setHeader(mArguments.getString(Constants.PREFS_TITLE, String.valueOf(sActivity.getTitle())));
			// On a JSONException nothing is displayed, and the page keeps whatever it showed
			// before.
			displayFragment();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		// A refresh rereads the database, since there is no server copy of the drafts.
		loadData();
	}
}
