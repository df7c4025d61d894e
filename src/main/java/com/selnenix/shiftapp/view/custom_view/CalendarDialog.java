package com.selnenix.shiftapp.view.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CalendarView;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a month calendar. Picking a day reports that date to the listener and closes the
 * dialog. Call initCalendarDialogData before getCalendarDialog.
 */
public class CalendarDialog {

    /**
     * Receives the date the user picked.
     */
    public interface iOnDateSelected {
        void onDateSelected(Date date);
    }

    private Context context;
    private iOnDateSelected listener;
    private Dialog dialog;

    public CalendarDialog() {
    }

    public void initCalendarDialogData(Context context, iOnDateSelected listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds the dialog once and returns the same instance afterwards.
     */
    public Dialog getCalendarDialog() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            CalendarView calendarView = new CalendarView(context);
            calendarView.setDate(System.currentTimeMillis());
            calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
                // The picked day keeps the current time of day, like the default date (now).
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                if (listener != null) {
                    listener.onDateSelected(calendar.getTime());
                }
                dialog.dismiss();
            });

            dialog.setContentView(calendarView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return dialog;
    }
}
