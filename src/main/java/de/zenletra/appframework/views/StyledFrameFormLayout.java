package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

/**
 * Base of the form item views. The value of a form view is read by FormularHelper through
 * getFormData and checked through checkFormErrors.
 */
@SuppressLint("ViewConstructor")
public abstract class StyledFrameFormLayout extends StyledFrameLayout {

	public StyledFrameFormLayout(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
		super(context, isTableTypeGrouped, cacheImages);
	}

	/**
	 * Shows the layout of a form item with its title; the item's field goes into
	 * R.id.editTextRegex.
	 */
	@SuppressLint("InflateParams")
	protected void inflateFormLayout(String title) {
		// Inflated without a parent, so the layout_ attributes of the root are ignored; the
		// subclass adds the layout with addView.
		setLayout((LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.table_text_form_item, null, false));
		ColoredTextView titleView = (ColoredTextView) getLayout().findViewById(R.id.title);
		titleView.setAsTitle();
		titleView.setText(title);
	}

	/**
	 * The value to save or send; null leaves the item out.
	 */
	public Object getFormData() {
		// Default for items without a value, such as headlines.
		return null;
	}

	/**
	 * Shows the item's error state; true when the value is not valid.
	 */
	public boolean checkFormErrors() {
		// Default: the item never reports an error.
		return false;
	}

	/**
	 * Marks the form of the current page as edited, so leaving it asks to save it.
	 */
	protected void hasChangedForm() {
		// The flag is written to shared preferences, so it outlives this view.
		SharedPreferenceHelper.getInstance(mContext).saveBoolean(Constants.PREFS_HAS_EDIT_FORM, true);
	}

	/**
	 * Shows or clears an error of the item's group (e.g. too few or too many selections); an
	 * empty message colours the item without a text.
	 */
	public void showFormError(boolean hasError, String message) {
		// Either view may be absent from an item's layout; each is then skipped.
		ColoredTextView errorText = (ColoredTextView) findViewById(R.id.errorText);
		ColoredFrameLayout border = (ColoredFrameLayout) findViewById(R.id.border);
		if (hasError) {
			if (border != null) {
				border.setBackgroundColor(mColors.getTableCellBackgroundError());
			}
			if (errorText != null) {
				errorText.setText(message);
				errorText.setTextColor(mColors.getTableCellBackgroundError());
				// When hasError is true, message must not be null; the text takes the error colour
				// of the cell background.
				errorText.setVisibility(message.equals("") ? GONE : VISIBLE);
			}
		} else {
			if (border != null) {
				border.setBackgroundColor(mColors.getTableCellBackground());
			}
			if (errorText != null) {
				errorText.setVisibility(GONE);
			}
		}
	}
}
