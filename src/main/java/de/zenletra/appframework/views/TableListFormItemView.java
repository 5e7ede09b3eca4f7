/*
 * Shows a form item as a single check box placed in the shared text-form layout. injectData must
 * run before addAdditionalData: the first sets mItem and inflates the layout, and the second
 * builds the box, seeds it with the item's default value and attaches the layout to this view.
 * Every toggle marks the form changed, and getFormData reports the box's current state as a
 * Boolean.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableListFormItem;

/**
 * Choice row of a list group: a check box. Its value is checked or not; the group's selection
 * limits are shown through showFormError.
 */
@SuppressLint("ViewConstructor")
public class TableListFormItemView extends StyledFrameFormLayout {
    private TableListFormItem mItem;
    private CheckBox mCheckBox;

    public TableListFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @SuppressLint("InflateParams")
    @Override
    public void injectData(CustomEntity customEntity) {
        mItem = (TableListFormItem) customEntity;
        setLayout((LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.table_text_form_item, null, false));
        // The layout's own title view is hidden because the check box label already shows the
        // item's title, which would otherwise appear twice.
        getLayout().findViewById(R.id.title).setVisibility(GONE);
    }

    @Override
    public void addAdditionalData(ActivityMain activity) {
        mCheckBox = new CheckBox(activity);
        mCheckBox.setText(mItem.getTitle());
        mCheckBox.setTextColor(mColors.getTableCellTitleText());
        mCheckBox.setChecked(mItem.getDefaultValue());
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasChangedForm();
            }
        });
        ((LinearLayout) getLayout().findViewById(R.id.editTextRegex)).addView(mCheckBox);
        addView(getLayout());
    }

    @Override
    public Object getFormData() {
        // Autoboxed to Boolean; it only works after addAdditionalData has created the box.
        return mCheckBox.isChecked();
    }
}
