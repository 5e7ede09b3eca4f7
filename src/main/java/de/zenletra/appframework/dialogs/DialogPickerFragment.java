package de.zenletra.appframework.dialogs;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import de.zenletra.appframework.views.TableDateFormItemView;

import java.util.Calendar;
import java.util.Date;

/**
 * Base of the date/time picker dialogs of a date form item: the dialog starts at the selected date
 * and hands the chosen date with its text back to the item's view (updateDate).
 */
public abstract class DialogPickerFragment extends DialogFragment {

    protected View mRootView;
    protected String mTitle;
    /**
     * Now, when no date is set.
     */
    protected Date mSelectedDate = new Date();
    protected Date mMinimumDate;
    protected Date mMaximumDate;
    protected TableDateFormItemView mCorrespondingDateView;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSelectedDate(Date selectedDate) {
        mSelectedDate = selectedDate;
    }

    /**
     * Earliest and latest date the date picker offers; null for no border.
     */
    public void setDateBorders(Date minimumDate, Date maximumDate) {
        mMinimumDate = minimumDate;
        mMaximumDate = maximumDate;
    }

    public void setCorrespondingDateView(TableDateFormItemView dateView) {
        mCorrespondingDateView = dateView;
    }

    /**
     * The month is 0-based, as from Calendar and DatePicker.
     */
    protected Date createDate(int day, int month, int year, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the same pick always gives the same date.
        c.clear();
        // Calendar is lenient by default: month 11 is December, and a month of 12 rolls into the
        // next year.
        c.set(year, month, day, hour, minute);
        return c.getTime();
    }

    protected void setDateBorders(DatePicker datePicker) {
        // Each border is set on its own, so a picker may have only a minimum or only a maximum.
        if (mMinimumDate != null) {
            datePicker.setMinDate(mMinimumDate.getTime());
        }
        if (mMaximumDate != null) {
            datePicker.setMaxDate(mMaximumDate.getTime());
        }
    }
}
