package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// dialog allows selecting dates for a date range
public class DatePickerDialog extends DialogFragment {
    // listener for DatePickerDialog - returns range of date selected
    public interface DatePickerDialogListener {
        /**
         * The dates arrive in ascending order; for a range this is every day from the first to the
         * last date chosen.
         */
        void onDatePickerPositiveClick(List<Date> dateRange);
    }

    // listener for date picker button events
    private DatePickerDialogListener mListener;

    // bind butter knife to dialog view
    @BindView(R.id.calendar) CalendarPickerView calendarView;

    // make dialog
    public static DatePickerDialog newInstance() {
        // create dialog
        DatePickerDialog dialog = new DatePickerDialog();
        // Not cancelable and no cancel button is bound, so OK is the only way to close the dialog.
        dialog.setCancelable(false);
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // inflate dialog view from inflater
        View view = inflater.inflate(R.layout.dialog_date_picker, null);
        ButterKnife.bind(this, view);

        Calendar lastMonthCal = Calendar.getInstance();
        // The earliest selectable date is one month before today.
        lastMonthCal.add(Calendar.MONTH, -1);

        Calendar todayCal = Calendar.getInstance();
        // The end date passed to init is tomorrow, which still leaves today selectable.
        todayCal.add(Calendar.DAY_OF_MONTH, 1);

        Calendar startCal = Calendar.getInstance();
        // Only the hour is cleared; minutes and seconds stay at the current time.
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        calendarView.init(lastMonthCal.getTime(), todayCal.getTime())
                .withSelectedDate(startCal.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE);

        // make alert builder and set its view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // set view in dialog and title
        builder.setView(view)
                .setTitle(R.string.text_date_picker);
 
        // create and return alert dialog
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        // call base class
        super.onAttach(activity);

        // get listener to handle dialog events
        mListener = (DatePickerDialogListener)activity;
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        List<Date> dates = calendarView.getSelectedDates();

        // sort the selected dates in ascending order
        Collections.sort(dates);
        mListener.onDatePickerPositiveClick(dates);
        dismiss();
    }
}
