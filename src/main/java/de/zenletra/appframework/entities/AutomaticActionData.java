package de.zenletra.appframework.entities;

import de.zenletra.appframework.actions.Action;

/**
 * An action a page runs by itself when it is shown.
 */
public class AutomaticActionData extends CustomEntity {

	/**
	 * Null until set; the page runs it when shown.
	 */
	private Action mAction;

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action action) {
		mAction = action;
	}
}
