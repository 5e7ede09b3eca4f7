package de.zenletra.appframework.fragments;

import de.zenletra.appframework.Constants;

/**
 * The forms waiting in the outbox (saved as NOT_SEND, sent when the device is online; apiPoint
 * "showFormOutbox"): a row opens its form, the contextual action mode deletes the marked forms.
 */
public class FragmentshowFormOutbox extends FragmentshowDrafts {

	/**
	 * Only the form type differs; loading, title and refresh are those of the drafts list.
	 */
	@Override
	protected Constants.FormType getFormType() {
		return Constants.FormType.NOT_SEND;
	}
}
