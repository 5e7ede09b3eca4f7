/*
 * Keeps the rows of stored forms and hands their actions to the group as child actions, one per
 * row in row order. The list itself has no action of its own.
 */
package de.zenletra.appframework.entities;

import android.view.View;

import de.zenletra.appframework.actions.Action;

import java.util.ArrayList;
import java.util.Set;

/**
 * List of the forms stored on the device (drafts or outbox); each row opens its form.
 */
public class ListWithMultipleLocalFormItem extends CustomEntity implements GroupItemInterface {

	private ArrayList<ListTextRowItem> mRows = new ArrayList<>();

	public ArrayList<ListTextRowItem> getRows() {
		return mRows;
	}

	public void setRows(ArrayList<ListTextRowItem> pRows) {
		mRows = pRows;
	}

	@Override
	public boolean isListItem() {
		return true;
	}

	@Override
	public boolean isFormElement() {
		return false;
	}

	@Override
	public boolean hasActionWhenVisible() {
		return false;
	}

	@Override
	public ArrayList<Action> getGroupItemChildrenActions() {
		ArrayList<Action> actions = new ArrayList<>();
		// One entry per row in the same order, so index i of the result belongs to row i. A row
		// without an action adds null, and no rows give an empty list.
		for (ListTextRowItem row : mRows) {
			actions.add(row.getAction());
		}
		return actions;
	}

	@Override
	public Action getGroupItemAction() {
		return null;
	}

	@Override
	public void setViewObject(View pCustomView) {
		mCustomView = pCustomView;
	}

	@Override
	public View getViewObject() {
		return mCustomView;
	}

	@Override
	public Set<String> getImagesFromEntity() {
		return null;
	}
}
