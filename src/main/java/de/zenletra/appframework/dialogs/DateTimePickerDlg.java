package de.zenletra.appframework.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import com.oscard.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A combined date and time picker dialog, called by clicking on
 * a form element with ui type dateTimePicker. A picker dialog contains
 * two tabs to handle date and time. It allows to set both values in one
 * single dialog.
 */
public class DateTimePickerDlg extends DialogPickerFragment {

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;


    /**
     * Creates the combined date/time picker and sets the selected date
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mRootView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_date_time_picker_form, null);
        // The tab host has to be set up before the pickers inside its tab contents are looked up
        // and filled.
        initTabHost();
        mDatePicker = (DatePicker) mRootView
                .findViewById(R.id.dialog_date_picker);
        mTimePicker = (TimePicker) mRootView
                .findViewById(R.id.dialog_time_picker);
        Calendar c = Calendar.getInstance();
        c.setTime(mSelectedDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Hour is read via HOUR_OF_DAY (0-23), which matches the 24-hour view set just below.
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setIs24HourView(true);
        // Month stays zero-based from Calendar, matching what DatePicker.init expects.
        mDatePicker.init(year, month, day, null);
        setDateBorders(mDatePicker);
        return new AlertDialog.Builder(getActivity()).setView(mRootView)
                .setTitle(mTitle)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        int day = mDatePicker.getDayOfMonth();
                        int month = mDatePicker.getMonth();
                        int year = mDatePicker.getYear();
                        int hour = mTimePicker.getCurrentHour();
                        int minute = mTimePicker.getCurrentMinute();
                        // Date and time from both tabs are merged into one Date; the result is
                        // only written back when OK is pressed.
                        Date date = createDate(day, month, year, hour, minute);
                        // Display format is day.month.year hours:minutes in 24-hour form, e.g.
                        // 05.03.2024 14:07.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "dd.MM.yyyy HH:mm", Locale.GERMANY);
                        mCorrespondingDateView.updateDate(date,
                                sdf.format(date));
                    }
                }).create();
    }


    /**
     * Sets up the tab host. Currently two tabs existing, one for date
     * and one for time.
     */
    private void initTabHost() {
        TabHost tabHost = (TabHost) mRootView.findViewById(R.id.dlg_tab_host);
        // setup() must run before addTab when the TabHost is inflated from a layout rather than
        // hosted by a TabActivity.
        tabHost.setup();
        // The tab tags are also used as the visible labels, so renaming one changes the UI text.
        TabHost.TabSpec datePage = tabHost.newTabSpec("Datum");
        datePage.setIndicator("Datum");
        datePage.setContent(R.id.date_content);

        tabHost.addTab(datePage);

        TabHost.TabSpec timePage = tabHost.newTabSpec("Zeit");
        timePage.setIndicator("Zeit");
        timePage.setContent(R.id.time_content);

        tabHost.addTab(timePage);
    }
}
