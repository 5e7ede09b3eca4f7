package de.zenletra.appframework.entities;

/**
 * Date and/or time field of a form, chosen in a picker dialog. Its type is "date", "time" or
 * "date_with_time" (Constants.ONLY_DATE, ONLY_TIME, DATE_WITH_TIME); its value is
 * "yyyy-MM-dd HH:mm:ss" ("" = none chosen). minimumDate/maximumDate ("yyyy-MM-dd HH:mm:ss",
 * optional) bound the date picker.
 */
public class TableDateFormItem extends FormItemEntity implements FormItemInterface {

	private String mTitle = "";
	/**
	 * A date item without a type from the server acts as date only.
	 */
	private String mType = "date";
	private String mDefaultDate = "";
	private String mMinimumDate = "";
	private String mMaximumDate = "";

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public String getType() {
		return mType;
	}

	public void setType(String pType) {
		mType = pType;
	}

	public String getDefaultDate() {
		return mDefaultDate;
	}

	public void setDefaultDate(String pDefaultDate) {
		mDefaultDate = pDefaultDate;
	}

	public String getMinimumDate() {
		return mMinimumDate;
	}

	public void setMinimumDate(String pMinimumDate) {
		mMinimumDate = pMinimumDate;
	}

	public String getMaximumDate() {
		return mMaximumDate;
	}

	public void setMaximumDate(String pMaximumDate) {
		mMaximumDate = pMaximumDate;
	}

	@Override
	public void setViewContent(Object viewContent) {
		// Any object is stored as its text; null becomes the string "null".
		mDefaultDate = String.valueOf(viewContent);
	}

	@Override
	public Object getDefaultViewContent() {
		return mDefaultDate;
	}

	@Override
	public String getViewElementUniqueName() {
		// Title followed by both indexes, e.g. "Start" in group 1, item 0 gives "Start10".
		return mTitle + mGroupIndex + mItemIndex;
	}

	@Override
	public Class<?> getViewElementClass() {
		return String.class;
	}
}
