/*
 * Holds the theme colors as packed ARGB ints, each preset to a default until its setter is called
 * with a raw value taken from parsed JSON. Every setter routes that value through
 * convertToColorInt, which accepts either a JSON array of red, green, blue and alpha or anything
 * whose text form Color.parseColor understands, such as "#RRGGBB" or "#AARRGGBB". Getters hand
 * back the stored int unchanged, ready for Android view and paint calls. A value that cannot be
 * converted replaces the current color with 0, which is fully transparent black.
 */
package de.zenletra.appframework.entities;

import android.graphics.Color;

import org.json.JSONArray;

public class Colors extends CustomEntity {

	/**
	 * The top byte is alpha, so 0x00000000 is fully transparent while values starting with 0xff
	 * are opaque; each default holds until its setter overwrites it.
	 */
	private int mTableCellBackground = 0x00000000;
	private int mTableCellTitleText = 0xffffffff;
	private int mTableCellSubtitleText = 0xffffffff;
	private int mSelectedTableCellBackground = 0xff888888;
	private int mTableGroupTitleText = 0xffffffff;
	private int mTableGroupTitleBackground = 0xff888888;
	private int mTableGroupBorder = 0xffffffff;
	private int mLinkText = 0xff0000ff;
	private int mToolbarBackgroundTop = 0xff000000;
	private int mToolbarBackgroundTopEnd = 0xff888888;
	private int mToolbarText = 0xff000000;
	private int mToolbarButtonBackgroundTop = 0x00000000;
	private int mMenuBackgroundTop = 0xff000000;
	private int mMenuBackgroundBottom = 0xff888888;
	private int mMenuActive = 0xff000000;
	private int mTableCellButtonBackground = 0x00000000;
	private int mTableCellBackgroundError = 0xffff0000;
	private int mButtonRefresh = 0xff888888;
	private int mTextHighlight = 0xff888888;
	/**
	 * Opaque white until a theme color arrives from JSON.
	 */
	private int mAndroidThemeColor = 0xffffffff; // AndroidThemeColor

	// AlertView
	private int mAlertViewBackgroundColor = 0xffffffff;
	private int mAlertViewInnerBackgroundColor = 0xffffffff;
	private int mAlertViewTitleColor = 0xff323232;
	private int mAlertViewDescriptionColor = 0xff323232;
	private int mAlertViewCancelButtonBackgroundColor = 0xffffffff;
	/**
	 * Written with only six hex digits, this value has an alpha byte of 0, so until it is set the
	 * returned int is fully transparent, as with the other six-digit defaults in this class.
	 */
	private int mAlertViewCancelButtonHighlightBackgroundColor = 0xd7dde5;
	private int mAlertViewCancelButtonTextColor = 0xffffffff;
	private int mAlertViewCancelButtonHighlightTextColor = 0xffffffff;
	private int mAlertViewButtonBackgroundColor = 0xffffffff;
	private int mAlertViewButtonHighlightBackgroundColor = 0xd7dde5;
	private int mAlertViewButtonTextColor = 0xffffffff;
	private int mAlertViewButtonHighlightTextColor = 0xff0093fb;

	private int mMapPinNumberColor = 0xff323232;

	// Picker Item (Form)
	private int mFormPickerTextColor = 0xff323232;

	// Menu
	private int mMenuActiveBackgroundColor = 0xffffff;
	private int mMenuTextColor = 0xffffffff;

	// standalone search
	private int mStandaloneSearchButtonColor = 0xff356445;
	private int mStandaloneSearchButtonTextColor = 0xffd32452;
	private int mStandaloneSearchPlaceholderTextColor = 0xffaabfd3;

	// search colors
	private int mFormItemBackgroundColor = 0xfff35364;
	private int mFormItemTitleColor = 0xff463472;
	private int mFormGrouptitleColor = 0xffd35664;
	private int mFormGrouptitleBackgroundColor = 0xffeffeff;
	private int mFormItemPlaceholdertextColor = 0xffeffeee;
	private int mFormItemInsertedTextColor = 0xff346345;
	private int mFormButtonItemColor = 0xfff35654;
	private int mFormButtonItemTextColor = 0xffdddeef;
	private int mFormSeperatorColor = 0xff342364;

	/**
	 * Converts one raw JSON color value to an ARGB int. It never throws, and on any failure it
	 * returns 0 rather than the field's default, so a caller cannot tell a failed parse from an
	 * explicit transparent black.
	 */
	private int convertToColorInt(Object color) {
		// Stays 0 if any step below throws, and that 0 is what the calling setter stores.
		int colorInt = 0x0;
		try {
			// Array elements are read by position, so the order must be red, green, blue, alpha,
			// and at least four elements are needed or the lookup throws and 0 results.
			if (color instanceof JSONArray) {
				/**
				 * Expected Array: Red, Green, Blue, Alpha
				 */
				JSONArray colorJSONArray = (JSONArray) color;
				// Alpha arrives as a fraction from 0 to 1 and is scaled to 0..255, while red,
				// green and blue are already 0..255 ints. Example: [255, 128, 0, 0.5] gives 0.5 *
				// 255 = 127.5, truncated to 127, and Color.argb(127, 255, 128, 0) yields
				// 0x7FFF8000.
				double alpha = colorJSONArray.getDouble(3);
				alpha *= 255;
				// The cast truncates toward zero, so alpha 1.0 gives 255 but 0.999 gives 254.
				int alphaInt = (int) alpha;
				// Color.argb shifts the four channels into place without range checks, so each
				// must already lie in 0 to 255 or its bits spill into the neighbouring byte.
				colorInt = Color.argb(alphaInt, colorJSONArray.getInt(0),
						colorJSONArray.getInt(1), colorJSONArray.getInt(2));
			} else {
				// Any other value goes through its string form: "#ff0000" gives 0xFFFF0000 and
				// "#80ff0000" gives 0x80FF0000. A bare JSON number becomes digits with no leading
				// '#', which parseColor rejects, and null becomes the text "null", also rejected,
				// so both end as 0.
				colorInt = Color.parseColor(String.valueOf(color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colorInt;
	}

	/**
	 * Each getter returns either the field default or the last converted value, with no further
	 * conversion.
	 */
	public int getTableCellBackground() {
		return this.mTableCellBackground;
	}

	public int getButtonRefresh() {
		return this.mButtonRefresh;
	}

	/**
	 * Every setter takes an untyped value straight from JSON and stores the converter's result, so
	 * a value that fails to convert overwrites the previous color with 0 instead of leaving it
	 * unchanged.
	 */
	public void setButtonRefresh(Object pButtonRefresh) {
		this.mButtonRefresh = convertToColorInt(pButtonRefresh);
	}

	public void setTableCellBackground(Object pTableCellBackground) {
		this.mTableCellBackground = convertToColorInt(pTableCellBackground);
	}

	public int getTableCellTitleText() {
		return this.mTableCellTitleText;
	}

	public void setTableCellTitleText(Object pTableCellTitleText) {
		this.mTableCellTitleText = convertToColorInt(pTableCellTitleText);
	}

	public int getTableCellSubtitleText() {
		return this.mTableCellSubtitleText;
	}

	public void setTableCellSubtitleText(Object tableCellSubtitleText) {
		this.mTableCellSubtitleText = convertToColorInt(tableCellSubtitleText);
	}

	public int getSelectedTableCellBackground() {
		return this.mSelectedTableCellBackground;
	}

	public void setSelectedTableCellBackground(Object pSelectedTableCellBackground) {
		this.mSelectedTableCellBackground = convertToColorInt(pSelectedTableCellBackground);
	}

	public int getTableGroupTitleText() {
		return this.mTableGroupTitleText;
	}

	public void setTableGroupTitleText(Object pTableGroupTitleText) {
		this.mTableGroupTitleText = convertToColorInt(pTableGroupTitleText);
	}

	public int getTableGroupBorder() {
		return this.mTableGroupBorder;
	}

	public void setTableGroupBorder(Object pTableGroupBorder) {
		this.mTableGroupBorder = convertToColorInt(pTableGroupBorder);
	}

	public int getLinkText() {
		return this.mLinkText;
	}

	public void setLinkText(Object pLinkText) {
		this.mLinkText = convertToColorInt(pLinkText);
	}

	public int getToolbarBackgroundTop() {
		return this.mToolbarBackgroundTop;
	}

	public void setToolbarBackgroundTop(Object pToolbarBackgroundTop) {
		this.mToolbarBackgroundTop = convertToColorInt(pToolbarBackgroundTop);
	}

	/**
	 * Start and end toolbar colors are stored independently; setting one never changes the other.
	 */
	public int getToolbarBackgroundTopEnd() {
		return this.mToolbarBackgroundTopEnd;
	}

	public void setToolbarBackgroundTopEnd(Object pToolbarBackgroundTopEnd) {
		this.mToolbarBackgroundTopEnd = convertToColorInt(pToolbarBackgroundTopEnd);
	}

	public int getToolbarText() {
		return this.mToolbarText;
	}

	public void setToolbarText(Object pToolbarText) {
		this.mToolbarText = convertToColorInt(pToolbarText);
	}

	public int getToolbarButtonBackgroundTop() {
		return this.mToolbarButtonBackgroundTop;
	}

	public void setToolbarButtonBackgroundTop(Object pToolbarButtonBackgroundTop) {
		this.mToolbarButtonBackgroundTop = convertToColorInt(pToolbarButtonBackgroundTop);
	}

	public int getMenuBackgroundTop() {
		return this.mMenuBackgroundTop;
	}

	public void setMenuBackgroundTop(Object pMenuBackgroundTop) {
		this.mMenuBackgroundTop = convertToColorInt(pMenuBackgroundTop);
	}

	/**
	 * Top and bottom menu colors are separate fields, each converted on its own.
	 */
	public int getMenuBackgroundBottom() {
		return this.mMenuBackgroundBottom;
	}

	public void setMenuBackgroundBottom(Object pMenuBackgroundBottom) {
		this.mMenuBackgroundBottom = convertToColorInt(pMenuBackgroundBottom);
	}

	public int getMenuActive() {
		return this.mMenuActive;
	}

	public void setMenuActive(Object pMenuActive) {
		this.mMenuActive = convertToColorInt(pMenuActive);
	}

	public int getTableCellButtonBackground() {
		return this.mTableCellButtonBackground;
	}

	public void setTableCellButtonBackground(Object tableCellButtonBackground) {
		this.mTableCellButtonBackground = convertToColorInt(tableCellButtonBackground);
	}

	public int getTableCellBackgroundError() {
		return this.mTableCellBackgroundError;
	}

	public void setTableCellBackgroundError(Object tableCellBackgroundError) {
		this.mTableCellBackgroundError = convertToColorInt(tableCellBackgroundError);
	}

	public void setTextHighlight(Object pTextHighlight) {
		this.mTextHighlight = convertToColorInt(pTextHighlight);
	}

	public int getTextHighlight() {
		return this.mTextHighlight;
	}

	/**
	 * Replaces the opaque white default only when the converter succeeds; a failure stores 0.
	 */
	public void setAndroidThemeColor(Object pAndroidThemeColor) {
		this.mAndroidThemeColor = convertToColorInt(pAndroidThemeColor);
	}

	public int getTableGroupTitleBackground() {
		return mTableGroupTitleBackground;
	}

	public void setTableGroupTitleBackground(Object pTableGroupTitleBackground) {
		this.mTableGroupTitleBackground = convertToColorInt(pTableGroupTitleBackground);
	}

	public int getAndroidThemeColor() {
		return this.mAndroidThemeColor;
	}

	public int getAlertViewBackgroundColor() {
		return mAlertViewBackgroundColor;
	}

	public void setAlertViewBackgroundColor(Object pAlertViewBackgroundColor) {
		this.mAlertViewBackgroundColor = convertToColorInt(pAlertViewBackgroundColor);
	}

	public int getAlertViewInnerBackgroundColor() {
		return mAlertViewInnerBackgroundColor;
	}

	public void setAlertViewInnerBackgroundColor(Object pAlertViewInnerBackgroundColor) {
		this.mAlertViewInnerBackgroundColor = convertToColorInt(pAlertViewInnerBackgroundColor);
	}

	public int getAlertViewTitleColor() {
		return mAlertViewTitleColor;
	}

	public void setAlertViewTitleColor(Object pAlertViewTitleColor) {
		this.mAlertViewTitleColor = convertToColorInt(pAlertViewTitleColor);
	}

	public int getAlertViewDescriptionColor() {
		return mAlertViewDescriptionColor;
	}

	public void setAlertViewDescriptionColor(Object pAlertViewDescriptionColor) {
		this.mAlertViewDescriptionColor = convertToColorInt(pAlertViewDescriptionColor);
	}

	public int getAlertViewCancelButtonBackgroundColor() {
		return mAlertViewCancelButtonBackgroundColor;
	}

	public void setAlertViewCancelButtonBackgroundColor(Object pAlertViewCancelButtonBackgroundColor) {
		this.mAlertViewCancelButtonBackgroundColor = convertToColorInt(pAlertViewCancelButtonBackgroundColor);
	}

	/**
	 * Until set, this returns the six-digit default whose alpha is 0.
	 */
	public int getAlertViewCancelButtonHighlightBackgroundColor() {
		return mAlertViewCancelButtonHighlightBackgroundColor;
	}

	public void setAlertViewCancelButtonHighlightBackgroundColor(Object pAlertViewCancelButtonHighlightBackgroundColor) {
		this.mAlertViewCancelButtonHighlightBackgroundColor = convertToColorInt(pAlertViewCancelButtonHighlightBackgroundColor);
	}

	public int getAlertViewCancelButtonTextColor() {
		return mAlertViewCancelButtonTextColor;
	}

	public void setAlertViewCancelButtonTextColor(Object pAlertViewCancelButtonTextColor) {
		this.mAlertViewCancelButtonTextColor = convertToColorInt(pAlertViewCancelButtonTextColor);
	}

	public int getAlertViewCancelButtonHighlightTextColor() {
		return mAlertViewCancelButtonHighlightTextColor;
	}

	public void setAlertViewCancelButtonHighlightTextColor(Object pAlertViewCancelButtonHighlightTextColor) {
		this.mAlertViewCancelButtonHighlightTextColor = convertToColorInt(pAlertViewCancelButtonHighlightTextColor);
	}

	public int getAlertViewButtonBackgroundColor() {
		return mAlertViewButtonBackgroundColor;
	}

	public void setAlertViewButtonBackgroundColor(Object pAlertViewButtonBackgroundColor) {
		this.mAlertViewButtonBackgroundColor = convertToColorInt(pAlertViewButtonBackgroundColor);
	}

	/**
	 * Same transparent six-digit default as the cancel-button highlight until a setter replaces
	 * it.
	 */
	public int getAlertViewButtonHighlightBackgroundColor() {
		return mAlertViewButtonHighlightBackgroundColor;
	}

	public void setAlertViewButtonHighlightBackgroundColor(Object pAlertViewButtonHighlightBackgroundColor) {
		this.mAlertViewButtonHighlightBackgroundColor = convertToColorInt(pAlertViewButtonHighlightBackgroundColor);
	}

	public int getAlertViewButtonTextColor() {
		return mAlertViewButtonTextColor;
	}

	public void setAlertViewButtonTextColor(Object pAlertViewButtonTextColor) {
		this.mAlertViewButtonTextColor = convertToColorInt(pAlertViewButtonTextColor);
	}

	public int getAlertViewButtonHighlightTextColor() {
		return mAlertViewButtonHighlightTextColor;
	}

	public void setAlertViewButtonHighlightTextColor(Object pAlertViewButtonHighlightTextColor) {
		this.mAlertViewButtonHighlightTextColor = convertToColorInt(pAlertViewButtonHighlightTextColor);
	}

	public int getMapPinNumberColor() {
		return mMapPinNumberColor;
	}

	public void setMapPinNumberColor(Object mapPinNumberColor) {
		this.mMapPinNumberColor = convertToColorInt(mapPinNumberColor);
	}

	public int getFormPickerTextColor() {
		return mFormPickerTextColor;
	}

	public void setFormPickerTextColor(Object formPickerTextColor) {
		this.mFormPickerTextColor = convertToColorInt(formPickerTextColor);
	}

	/**
	 * Returns the transparent six-digit default unless a menu color has been set.
	 */
	public int getMenuActiveBackgroundColor() {
		return mMenuActiveBackgroundColor;
	}

	public void setMenuActiveBackgroundColor(Object menuActiveBackgroundColor) {
		this.mMenuActiveBackgroundColor = convertToColorInt(menuActiveBackgroundColor);
	}

	public int getMenuTextColor() {
		return mMenuTextColor;
	}

	public void setMenuTextColor(Object menuTextColor) {
		this.mMenuTextColor = convertToColorInt(menuTextColor);
	}

	public int getStandaloneSearchButtonColor() {
		return mStandaloneSearchButtonColor;
	}

	public void setStandaloneSearchButtonColor(Object standaloneSearchButtonColor) {
		this.mStandaloneSearchButtonColor = convertToColorInt(standaloneSearchButtonColor);
	}

	public int getStandaloneSearchButtonTextColor() {
		return mStandaloneSearchButtonTextColor;
	}

	public void setStandaloneSearchButtonTextColor(Object standaloneSearchButtonTextColor) {
		this.mStandaloneSearchButtonTextColor = convertToColorInt(standaloneSearchButtonTextColor);
	}

	public int getStandaloneSearchPlaceholderTextColor() {
		return mStandaloneSearchPlaceholderTextColor;
	}

	public void setStandaloneSearchPlaceholderTextColor(Object standaloneSearchPlaceholderTextColor) {
		this.mStandaloneSearchPlaceholderTextColor = convertToColorInt(standaloneSearchPlaceholderTextColor);
	}

	/**
	 * Form colors start from fixed opaque defaults, and each setter replaces exactly one of them.
	 */
	public int getFormItemBackgroundColor() {
		return mFormItemBackgroundColor;
	}

	public void setFormItemBackgroundColor(Object formItemBackgroundColor) {
		this.mFormItemBackgroundColor = convertToColorInt(formItemBackgroundColor);
	}

	public int getFormItemTitleColor() {
		return mFormItemTitleColor;
	}

	public void setFormItemTitleColor(Object formItemTitleColor) {
		this.mFormItemTitleColor = convertToColorInt(formItemTitleColor);
	}

	public int getFormGrouptitleColor() {
		return mFormGrouptitleColor;
	}

	public void setFormGrouptitleColor(Object formGrouptitleColor) {
		this.mFormGrouptitleColor = convertToColorInt(formGrouptitleColor);
	}

	public int getFormGrouptitleBackgroundColor() {
		return mFormGrouptitleBackgroundColor;
	}

	public void setFormGrouptitleBackgroundColor(Object formGrouptitleBackgroundColor) {
		this.mFormGrouptitleBackgroundColor = convertToColorInt(formGrouptitleBackgroundColor);
	}

	public int getFormItemPlaceholdertextColor() {
		return mFormItemPlaceholdertextColor;
	}

	public void setFormItemPlaceholdertextColor(Object formItemPlaceholdertextColor) {
		this.mFormItemPlaceholdertextColor = convertToColorInt(formItemPlaceholdertextColor);
	}

	public int getFormItemInsertedTextColor() {
		return mFormItemInsertedTextColor;
	}

	public void setFormItemInsertedTextColor(Object formItemInsertedTextColor) {
		this.mFormItemInsertedTextColor = convertToColorInt(formItemInsertedTextColor);
	}

	public int getFormButtonItemColor() {
		return mFormButtonItemColor;
	}

	public void setFormButtonItemColor(Object formButtonItemColor) {
		this.mFormButtonItemColor = convertToColorInt(formButtonItemColor);
	}

	public int getFormButtonItemTextColor() {
		return mFormButtonItemTextColor;
	}

	public void setFormButtonItemTextColor(Object formButtonItemTextColor) {
		this.mFormButtonItemTextColor = convertToColorInt(formButtonItemTextColor);
	}

	public int getFormSeperatorColor() {
		return mFormSeperatorColor;
	}

	public void setFormSeperatorColor(Object pFormSeperatorColor) {
		this.mFormSeperatorColor = convertToColorInt(pFormSeperatorColor);
	}

	/**
	 * Returns an empty string rather than listing colors, so the combined text built by Config
	 * shows an empty part between its separators.
	 */
	@Override
	public String toString() {
		return "";
	}
}
