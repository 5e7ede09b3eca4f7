package de.zenletra.appframework.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.fragments.FragmentGPSSearchResults;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the place search of a radius search item (TableRadiusSearchFormItemView clicks it with
 * itself): FragmentGPSSearchResults, whose picked place goes back into that item.
 */
public class ActionshowSearchFormular extends Action {

	/**
	 * Built like any action; the view passed to click must have an ActivityMain as its context, or
	 * the cast there throws.
	 */
	public ActionshowSearchFormular(Context pContext, JSONObject action) throws JSONException {
		super(pContext, action);
	}

	@Override
	public void click(View view) throws JSONException {
		FragmentGPSSearchResults fragment = new FragmentGPSSearchResults();
		// The clicked view becomes the item the picked place is written back to.
		fragment.setViewItem(view);
		((ActivityMain) view.getContext()).switchFragment(fragment);
	}

	@Override
	public Intent getIntent() throws JSONException, IllegalArgumentException {
		// Null, as this search opens through click and not through an intent.
		return null;
	}
}
