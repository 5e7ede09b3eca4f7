/*
 * Builds one tappable row per stored form, each with up to three lines of text, and doubles as the
 * selection list for deleting. injectData only creates the empty vertical container, and
 * addAdditionalData fills it with rows and attaches it, so the two must run in that order. Each
 * row reads the activity's action-mode flag on every tap, and toggle records the form id in the
 * activity's set of deletable forms, which is shared with the activity.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.ListTextRowItem;
import de.zenletra.appframework.entities.ListWithMultipleLocalFormItem;

/**
 * List of the forms stored on the device (drafts or outbox): page header, first text values and
 * date of each form. A tap opens the form; a long tap starts the contextual action mode, in which
 * taps mark forms for deleting.
 */
@SuppressLint("ViewConstructor")
public class ListWithMultipleLocalFormItemView extends StyledFrameLayout {
    private ListWithMultipleLocalFormItem mItem;

    public ListWithMultipleLocalFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @Override
    public void injectData(CustomEntity customEntity) {
        // The cast assumes the caller passes the entity type matching this view; any other entity
        // throws ClassCastException here.
        mItem = (ListWithMultipleLocalFormItem) customEntity;
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        setLayout(list);
    }

    @Override
    public void addAdditionalData(final ActivityMain activity) {
        for (final ListTextRowItem row : mItem.getRows()) {
            // The form id comes from the row action's parameters under PREFS_FORM_ID; optInt falls
            // back to -1, and a row without an action also gets -1.
            final int formId = row.getAction() == null ? -1 : row.getAction().getParams().optInt(Constants.PREFS_FORM_ID, -1);
            final ColoredFrameLayout rowView = new ColoredFrameLayout(activity);
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(VERTICAL);
            // Only the top text is styled as a title, and empty texts add nothing, so a row shows
            // between zero and three lines.
            addText(texts, row.getTopText(), true);
            addText(texts, row.getMiddleText(), false);
            addText(texts, row.getBottomText(), false);
            rowView.addView(texts);

            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While action mode is on, a tap only changes the mark, so nothing opens
                    // during a delete selection.
                    if (activity.isActionModeActive()) {
                        toggle(activity, formId, rowView);
                    } else {
                        try {
                            // The activity is given to the action on each tap, just before click
                            // runs.
                            row.getAction().setContext(activity);
                            row.getAction().click(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            rowView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Starting the mode and then toggling makes the long-pressed row the first
                    // marked form. Returning true consumes the long press.
                    activity.startContextualActionMode();
                    toggle(activity, formId, rowView);
                    return true;
                }
            });
            // The row keeps a reference to its view.
            row.setViewObject(rowView);
            getLayout().addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The container is attached once, after all rows have been added to it.
        addView(getLayout());
    }

    private void addText(LinearLayout texts, String text, boolean isTitle) {
        if (text == null || text.equals("")) {
            return;
        }
        ColoredTextView textView = new ColoredTextView(getContext());
        if (isTitle) {
            textView.setAsTitle();
        } else {
            textView.setAsSubTitle();
        }
        textView.setText(text);
        texts.addView(textView);
    }

    /**
     * Marks or unmarks the form for deleting and shows the mark as the selected background.
     */
    private void toggle(ActivityMain activity, int formId, ColoredFrameLayout rowView) {
        activity.toggleDeletableForm(formId);
        // The colour is read from the set after toggling, so it shows the new state. For example,
        // form 7 not yet in the set is added and gets the selected background, and a second tap
        // removes it and restores the normal one.
        rowView.setBackgroundColor(activity.getDeletableForms().contains(formId)
                ? mColors.getSelectedTableCellBackground() : mColors.getTableCellBackground());
    }
}
