package de.zenletra.appframework.entities;

/**
 * Headline inside a form: a title that is shown or hidden with the items it heads. It has no value
 * the form sends.
 */
public class TableHeadlineFormItem extends FormItemEntity implements FormItemInterface {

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
		// parseBoolean gives true only for "true" in any case. Anything else, null included, gives
		// false.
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
		// The value is handled as a Boolean, not as text.
		return Boolean.class;
	}
}
