/*
 * Builds the date dialog for form fields. The picker is preloaded with the inherited mSelectedDate
 * and limited by the inherited setDateBorders. On OK, the chosen day goes back to
 * mCorrespondingDateView as both a Date and a dd.MM.yyyy string. mSelectedDate, mTitle and
 * mRootView come from DialogPickerFragment, and mSelectedDate must be non-null before the dialog
 * is created.
 */
package de.zenletra.appframework.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.oscard.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date picker dialog, called by clicking on a form element
 * with ui type datePicker. A date picker dialog shows a calendar view
 * for selecting a date.
 */
public class DatePickerDlg extends DialogPickerFragment {

    private DatePicker mDatePicker;


    /**
     * Handles the picker dialog view, sets selected date
     */
    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mRootView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_date_picker_form, null);
        mDatePicker = (DatePicker) mRootView
                .findViewById(R.id.dialog_date_picker);
        // Calendar.MONTH and DatePicker's month are both zero-based, so the values pass to init
        // unchanged; for example, 5 March gives month 2.
        Calendar c = Calendar.getInstance();
        c.setTime(mSelectedDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        mDatePicker.init(year, month, day, null);
        setDateBorders(mDatePicker);
        return new AlertDialog.Builder(getActivity()).setView(mRootView)
                .setTitle(mTitle)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Hour and minute are passed as zero, so only the picked day matters. The
                        // picker's zero-based month is handed on as read.
                        Date date = createDate(mDatePicker.getDayOfMonth(),
                                mDatePicker.getMonth(), mDatePicker.getYear(),
                                0, 0);
                        // The German-locale pattern turns 5 March 2024 into 05.03.2024.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "dd.MM.yyyy", Locale.GERMANY);
                        mCorrespondingDateView.updateDate(date,
                                sdf.format(date));
                    }
                }).create();
    }
}
