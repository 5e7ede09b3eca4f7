/*
 * Shows the headline's title through the shared form layout and, by keeping the base class's
 * getFormData, adds no value to the form.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableHeadlineFormItem;

/**
 * Headline inside a form; it sends no value.
 */
@SuppressLint("ViewConstructor")
public class TableHeadlineFormItemView extends StyledFrameFormLayout {

    public TableHeadlineFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @Override
    public void injectData(CustomEntity customEntity) {
        // Only the title is used from the entity.
        inflateFormLayout(((TableHeadlineFormItem) customEntity).getTitle());
    }

    @Override
    public void addAdditionalData(ActivityMain activity) {
        // The layout inflated in injectData is attached only here, so it must run afterwards.
        addView(getLayout());
    }
}
