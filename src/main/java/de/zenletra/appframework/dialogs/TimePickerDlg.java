/*
 * Builds the time dialog for form fields. The 24-hour picker is preloaded with the hour and minute
 * of the inherited mSelectedDate, which must be non-null. On OK, the chosen time goes back to
 * mCorrespondingDateView as both a Date and an HH:mm string.
 */
package de.zenletra.appframework.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import com.oscard.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A time picker, called by clicking on a form element with ui type
 * timePicker.
 */
public class TimePickerDlg extends DialogPickerFragment {

    private TimePicker mTimePicker;


    /**
     * Creates the picker dialog and sets the selected value
     */
    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mRootView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_time_picker_form, null);
        mTimePicker = (TimePicker) mRootView
                .findViewById(R.id.dialog_time_picker);

        // Only hour and minute are read from the selected date; its day plays no part in the
        // picker.
        Calendar c = Calendar.getInstance();
        c.setTime(mSelectedDate);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setIs24HourView(true);

        return new AlertDialog.Builder(getActivity()).setView(mRootView)
                .setTitle(mTitle)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a value still being typed into the picker's
                        // fields before hour and minute are read.
                        mTimePicker.clearFocus();
                        int hour = mTimePicker.getCurrentHour();
                        int minute = mTimePicker.getCurrentMinute();
                        // Day, month and year are passed as zero. Only hour and minute appear in
                        // the formatted text; for example, 9 and 5 give 09:05.
                        Date date = createDate(0, 0, 0, hour, minute);
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "HH:mm", Locale.GERMANY);
                        mCorrespondingDateView.updateDate(date,
                                sdf.format(date));
                    }
                }).create();
    }

}
