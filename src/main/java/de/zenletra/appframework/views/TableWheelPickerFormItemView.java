/*
 * Shows a form item as a dropdown of the item's element strings and reports the chosen position as
 * the form value. injectData must run first: it stores the item and inflates the row layout, both
 * of which addAdditionalData, getFormData and checkFormErrors rely on. addAdditionalData builds
 * the Spinner, applies the default selection and attaches the layout. checkFormErrors treats a
 * required item as invalid while the placeholder entry is still selected.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableWheelPickerFormItem;
import de.zenletra.appframework.helper.DisplaySizeHelper;

@SuppressLint("ViewConstructor")
public class TableWheelPickerFormItemView extends StyledFrameFormLayout {
	private Spinner mSpinner;
	private TableWheelPickerFormItem mItem;

	public TableWheelPickerFormItemView(Context context, boolean tableTypeGrouped, boolean cacheImages) {
		super(context, tableTypeGrouped, cacheImages);
	}
	
	@Override
	public void injectData(CustomEntity data) {
		this.mItem = (TableWheelPickerFormItem) data;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setLayout((LinearLayout)inflater.inflate(R.layout.table_wheel_picker_form_item, null, false));
	}
	
	@Override
	public void addAdditionalData(ActivityMain activity) {
		// With no elements, no spinner is built and the inflated layout is never added to this
		// view, so getFormData falls back to 0 and checkFormErrors skips the required check.
		if(mItem.getElements().size() > 0) {
			
			String[] array = new String[mItem.getElements().size()];
			for (int i = 0; i < mItem.getElements().size(); i++) {
				array[i] = mItem.getElements().get(i);
			}
			mSpinner = new Spinner(activity);
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item,array);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(spinnerAdapter);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Only TextView rows are restyled; each shown selection gets the configured
					// title colour and, on tablets, the spinner text size dimension in pixels.
					if(view instanceof TextView) {
						hasChangedForm();
						((TextView) view).setTextColor(ActivityMain.getConfig().getColors().getTableCellTitleText());
						if(DisplaySizeHelper.isTablet(getContext()))
							((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.defaultTextSizeSpinner));
					}		
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// A default id at or past the element count falls back to the first entry; for
			// example, with 5 elements and a default of 7, position 0 is selected.
			if(mItem.getDefaultElementId() < mSpinner.getCount()) {
				mSpinner.setSelection(mItem.getDefaultElementId());
			} else {
				mSpinner.setSelection(0);
			}
			
			LinearLayout spinnerLayout = (LinearLayout)getLayout().findViewById(R.id.spinner_layout);
			spinnerLayout.addView(mSpinner);
			addView(getLayout());
		}
	}

	@Override
	public Object getFormData() {
		// Returns the zero-based position as an Integer; 0 is also returned when no spinner
		// exists, which looks the same as choosing the first element.
		return mSpinner != null ? mSpinner.getSelectedItemPosition() : 0;
	}

	@Override
	public boolean checkFormErrors() {
		boolean hasErrors = false;
		
		ColoredTextView errorText = (ColoredTextView) findViewById(R.id.errorText);
		ColoredFrameLayout border = (ColoredFrameLayout) findViewById(R.id.border);
		
		// * Ermitteln bei Pflichtfeld; without elements no spinner was built and nothing can be
		// chosen
		if(mItem.isRequired() == true && mSpinner != null) {
			// Example: with placeholder id 0 and the spinner still on position 0, nothing real was
			// picked, so the error text is shown and both it and the border take the error colour.
			if(mSpinner.getSelectedItemPosition() == mItem.getPlaceholderElementId()) {				
				errorText.setText(mItem.getErrorMessage());
				errorText.setVisibility(View.VISIBLE);
				
				errorText.setTextColor(mColors.getTableCellBackgroundError());
				border.setBackgroundColor(mColors.getTableCellBackgroundError());
				
				hasErrors = true;
			}
		}
		return hasErrors;
	}
}
