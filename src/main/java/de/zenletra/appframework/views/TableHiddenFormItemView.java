package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;

import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableHiddenFormItem;

/**
 * Hidden form value: shows nothing, but sends its default text with the form. The view itself
 * stays VISIBLE (it has no content), because FormularHelper.checkFormData leaves out items whose
 * view is not visible.
 */
@SuppressLint("ViewConstructor")
public class TableHiddenFormItemView extends StyledFrameFormLayout {
    private TableHiddenFormItem mItem;

    public TableHiddenFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @Override
    public void injectData(CustomEntity customEntity) {
        // No layout is set or added, so the view holds only the hidden group header.
        mItem = (TableHiddenFormItem) customEntity;
    }

    @Override
    public Object getFormData() {
        // A null default text leaves the item out of the form.
        return mItem.getDefaultText();
    }
}
