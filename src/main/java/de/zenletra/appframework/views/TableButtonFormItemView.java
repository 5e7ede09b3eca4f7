/*
 * Draws a centred title in a cell-coloured frame and lets a tap run the item's action on the
 * current page. injectData builds the button, and addAdditionalData attaches the click handler and
 * adds the button, so it must run afterwards.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableButtonFormItem;

/**
 * Button of a form. It is tagged with its action's name (e.g. "checkAndSave",
 * "showSearchFormular"), so that Enter in a text field presses it; a tap runs the action on the
 * page's form.
 */
@SuppressLint("ViewConstructor")
public class TableButtonFormItemView extends StyledFrameFormLayout {
    private TableButtonFormItem mItem;

    public TableButtonFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @Override
    public void injectData(CustomEntity customEntity) {
        mItem = (TableButtonFormItem) customEntity;

        ColoredFrameLayout button = new ColoredFrameLayout(getContext());
        button.setCustomBackground(mColors.getTableCellBackground(), true);
        ColoredTextView title = new ColoredTextView(getContext());
        title.setAsTitle();
        title.setGravity(Gravity.CENTER);
        title.setText(mItem.getTitle());
        button.addView(title, new ColoredFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Without an action the button gets no tag, so nothing can find it by name.
        if (mItem.getAction() != null) {
            button.setTag(mItem.getAction().getName());
        }
        setLayout(button);
    }

    @Override
    public void addAdditionalData(final ActivityMain activity) {
        // The listener goes on the button layout, not on this frame, so the group header above it
        // does not react to taps.
        getLayout().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mItem.getAction().setContext(activity);
                    // The group maps are read from the current fragment at tap time, so the action
                    // sees the form values as they are then.
                    mItem.getAction().setGroupMap(activity.getCurrentFragment().getGroupMaps());
                    mItem.getAction().click(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addView(getLayout());
    }
}
