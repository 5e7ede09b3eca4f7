package de.zenletra.appframework.entities;

import de.zenletra.appframework.actions.Action;

/**
 * Button of a form; its action (e.g. checkAndSave, closePage, showSearchFormular) sends or
 * searches the form and is stored as the send action of a saved form. It has no value itself.
 */
public class TableButtonFormItem extends FormItemEntity implements FormItemInterface {

	private String mTitle = "";
	private Action mAction;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action pAction) {
		mAction = pAction;
	}

	@Override
	public Action getGroupItemAction() {
		return mAction;
	}

	/**
	 * A button has no value: content passed in is ignored, and getDefaultViewContent gives null.
	 */
	@Override
	public void setViewContent(Object viewContent) {
	}

	@Override
	public Object getDefaultViewContent() {
		return null;
	}

	@Override
	public String getViewElementUniqueName() {
		// Title followed by both indexes, e.g. "Send" in group 2, item 3 gives "Send23".
		return mTitle + mGroupIndex + mItemIndex;
	}

	@Override
	public Class<?> getViewElementClass() {
		return String.class;
	}
}
