/*
 * Shows the item's stored date text in the form field and edits it through a picker dialog. The
 * picker calls updateDate on this view, which replaces the item's default date, so the item itself
 * holds the current value; both the display and getFormData read from there. addAdditionalData
 * creates the text view that updateDate writes to, so it must run before any picker is shown.
 */
package de.zenletra.appframework.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.dialogs.DatePickerDlg;
import de.zenletra.appframework.dialogs.DateTimePickerDlg;
import de.zenletra.appframework.dialogs.DialogPickerFragment;
import de.zenletra.appframework.dialogs.TimePickerDlg;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.TableDateFormItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and/or time field of a form: a tap opens the picker of the item's type (date, time or
 * date_with_time); the chosen value is shown as the picker formats it ("dd.MM.yyyy", "HH:mm",
 * "dd.MM.yyyy HH:mm"), and that text is the value the form sends.
 */
@SuppressLint("ViewConstructor")
public class TableDateFormItemView extends StyledFrameFormLayout {
    private TableDateFormItem mItem;
    private ColoredTextView mDateText;

    public TableDateFormItemView(Context context, boolean isTableTypeGrouped, boolean cacheImages) {
        super(context, isTableTypeGrouped, cacheImages);
    }

    @Override
    public void injectData(CustomEntity customEntity) {
        mItem = (TableDateFormItem) customEntity;
        inflateFormLayout(mItem.getTitle());
    }

    @Override
    public void addAdditionalData(final ActivityMain activity) {
        mDateText = new ColoredTextView(activity);
        mDateText.setAsSubTitle();
        // An empty default shows the NO_DATE_ENTERED text.
        mDateText.setText(mItem.getDefaultDate().equals("") ? Constants.NO_DATE_ENTERED : mItem.getDefaultDate());
        ((LinearLayout) getLayout().findViewById(R.id.editTextRegex)).addView(mDateText);

        // The tap target is the border view of the layout that inflateFormLayout inflated in
        // injectData.
        getLayout().findViewById(R.id.border).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPickerFragment picker;
                // Any type other than time-only or date-with-time gets the plain date picker.
                if (mItem.getType().equals(Constants.ONLY_TIME)) {
                    picker = new TimePickerDlg();
                } else if (mItem.getType().equals(Constants.DATE_WITH_TIME)) {
                    picker = new DateTimePickerDlg();
                } else {
                    picker = new DatePickerDlg();
                }
                picker.setTitle(mItem.getTitle());
                // The stored text is parsed with the format of the item's type, for example
                // "14:30" for a time-only item; an empty or unparsable text preselects the current
                // date and time.
                Date selected = parse(mItem.getDefaultDate(), getDateFormat());
                picker.setSelectedDate(selected != null ? selected : new Date());
                // Minimum and maximum are always read as "dd.MM.yyyy", whatever the type; a bound
                // that does not parse is passed as null.
                picker.setDateBorders(parse(mItem.getMinimumDate(), "dd.MM.yyyy"), parse(mItem.getMaximumDate(), "dd.MM.yyyy"));
                // This view is handed to the picker, which later calls updateDate on it.
                picker.setCorrespondingDateView(TableDateFormItemView.this);
                picker.show(activity.getSupportFragmentManager(), "datePicker");
            }
        });
        addView(getLayout());
    }

    /**
     * Called by the picker with the chosen date and its text.
     */
    public void updateDate(Date date, String formattedDate) {
        // Storing the text in the item makes the next picker open on it and makes getFormData
        // return it.
        mItem.setDefaultDate(formattedDate);
        mDateText.setText(formattedDate);
        // Marks the page's form as edited.
        hasChangedForm();
    }

    /**
     * These patterns must match the text the pickers produce, or reopening the picker falls back
     * to the current date.
     */
    private String getDateFormat() {
        if (mItem.getType().equals(Constants.ONLY_TIME)) {
            return "HH:mm";
        } else if (mItem.getType().equals(Constants.DATE_WITH_TIME)) {
            return "dd.MM.yyyy HH:mm";
        }
        return "dd.MM.yyyy";
    }

    private static Date parse(String text, String format) {
        try {
            // The locale is fixed, so parsing does not depend on the device language.
            return new SimpleDateFormat(format, Locale.GERMANY).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public Object getFormData() {
        // When no date was chosen this is still the empty default text, not the placeholder shown
        // on screen.
        return mItem.getDefaultDate();
    }
}
