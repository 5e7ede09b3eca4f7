package de.zenletra.appframework.entities;

/**
 * Choice row of a list group (TableGroupListForm): checked or not. The group's minimum and maximum
 * selections are checked over all its rows.
 */
public class TableListFormItem extends FormItemEntity implements FormItemInterface {

	private String mTitle = "";
	private boolean mDefaultValue = false;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public boolean getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(boolean pDefaultValue) {
		mDefaultValue = pDefaultValue;
	}

	@Override
	public void setViewContent(Object viewContent) {
		// parseBoolean gives true only for "true" in any case. Any other text, null included,
		// unchecks the row.
		mDefaultValue = Boolean.parseBoolean(String.valueOf(viewContent));
	}

	@Override
	public Object getDefaultViewContent() {
		return mDefaultValue;
	}

	@Override
	public String getViewElementUniqueName() {
		return mTitle + mGroupIndex + mItemIndex;
	}

	@Override
	public Class<?> getViewElementClass() {
		// The value is handled as a Boolean, checked or not.
		return Boolean.class;
	}
}
