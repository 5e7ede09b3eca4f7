/*
 * Shows a form item as a switch and uses the switch's state to show or hide two other form items
 * on the current page. addAdditionalData seeds the switch from the item's default value. On every
 * change it marks the form changed and updates both targets: the active target follows the switch
 * and the inactive target follows its opposite. getFormData returns the switch state as a Boolean.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.entities.TableSwitchFormItem;
import de.zenletra.appframework.helper.FormularHelper;

import java.util.ArrayList;

/**
 * On/off switch of a form. On shows the item's active target and hides its inactive target, off
 * the other way round (FormularHelper.showDependingFormItems).
 */
@SuppressLint("ViewConstructor")
public class TableSwitchFormItemView extends StyledFrameFormLayout {
    private TableSwitchFormItem mItem;
    private Switch mSwitch;
    /**
     * Kept so showTargets can reach the current fragment's group maps after setup.
     */
    private ActivityMain mActivity;

    public TableSwitchFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @Override
    public void injectData(CustomEntity customEntity) {
        mItem = (TableSwitchFormItem) customEntity;
        inflateFormLayout(mItem.getTitle());
    }

    @Override
    public void addAdditionalData(ActivityMain activity) {
        mActivity = activity;
        mSwitch = new Switch(activity);
        mSwitch.setChecked(mItem.getDefaultValue());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasChangedForm();
                showTargets(isChecked);
            }
        });
        ((LinearLayout) getLayout().findViewById(R.id.editTextRegex)).addView(mSwitch);
        addView(getLayout());

        // The targets get their state once all items of the page have their views.
        post(new Runnable() {
            @Override
            public void run() {
                // Reads the switch when the posted task runs, so a change made before then is used
                // instead of the default value.
                showTargets(mSwitch.isChecked());
            }
        });
    }

    /**
     * The group and item indexes come from the item and address entries in the current fragment's
     * group maps. Both calls run on every change, one with the state and one with its negation.
     */
    private void showTargets(boolean isChecked) {
        ArrayList<GroupMap> groupMaps = mActivity.getCurrentFragment().getGroupMaps();
        FormularHelper.showDependingFormItems(groupMaps, mItem.getActiveTargetGroupIndex(), mItem.getActiveTargetItemIndex(), isChecked);
        FormularHelper.showDependingFormItems(groupMaps, mItem.getInactiveTargetGroupIndex(), mItem.getInactiveTargetItemIndex(), !isChecked);
    }

    @Override
    public Object getFormData() {
        return mSwitch.isChecked();
    }
}
