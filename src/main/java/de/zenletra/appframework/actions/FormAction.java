package de.zenletra.appframework.actions;

import android.content.Context;
import android.view.View;

import de.zenletra.appframework.entities.FormItemInterface;
import de.zenletra.appframework.views.StyledFrameFormLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action that works on a form. As a form item's end-editing action it checks that item.
 */
public abstract class FormAction extends ApiAction {

	/**
	 * executeFormAction needs the item's view object to be a StyledFrameFormLayout, or its cast
	 * throws.
	 */
	public FormAction(Context pContext, JSONObject action) throws JSONException {
		super(pContext, action);
	}

	/**
	 * Checks the value of the edited item: its view shows or clears its error. The passed view is
	 * the one whose focus changed (the item's view, or the page holding it).
	 */
	public void executeFormAction(FormItemInterface item, View view) {
		((StyledFrameFormLayout) item.getViewObject()).checkFormErrors();
	}
}
