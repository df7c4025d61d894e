/*
 * Lets the user choose either a time of day on a 24-hour picker or all day, and returns the choice
 * to the caller. onCreate seeds hour and min either from the date passed to newIntent, checking
 * the time option, or from now, checking all day. The picker listener keeps both values current.
 * The pick button builds the result with setResultTime and finishes, while back sets
 * RESULT_CANCELLED instead. The result date travels under the same extra key as the input, so
 * getDateFromResultIntent reads it, and null means all day.
 */
package com.selnenix.shiftapp.view.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.utils.DateTimeUtils;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.Nullable;

/**
 * User can pick time via time picker or all day
 */
public class PickTimeAllDayActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Key for both the initial date in the launch intent and the chosen date in the result intent.
     */
    public static final String PREVIOUSLY_SELECTED_TIME = "PREVIOUSLY_SELECTED_TIME";
    public static final String TITLE = "TITLE";

    /**
     * Current picker values, 0 to 23 and 0 to 59, updated by the time-changed listener and read in
     * setResultTime.
     */
    private int hour, min;
    private TimePicker timePicker;
    private RadioButton rbAllDay, rbTime;

    // result cancelled, to know from where the result come from.
    public static final int RESULT_CANCELLED = 12;

    // result set data
    public static final int RESULT_SET_DATA = 13;

    // request code
    public static final int REQUEST_CODE = 1234;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_time_all_day);

        /* Light bar on header  */
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.footer));


        smallHeader(findViewById(R.id.l_main_header), findViewById(R.id.l_header));

        findViewById(R.id.bt_back_pick_time).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.button_pick_time).setOnClickListener(v -> {
            setResultTime();
            finish();
        });

        // set title
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(TITLE));

        rbAllDay = findViewById(R.id.rb_all_day_pick_time);
        rbTime = findViewById(R.id.rb_time_pick_time);

        // A non-null date means a specific time was chosen before, so the time option starts
        // checked; null starts on all day, with the picker still preset to the current time.
        Date previouslySelectedTime = (Date) getIntent().getSerializableExtra(PREVIOUSLY_SELECTED_TIME);
        if (previouslySelectedTime != null) {
            this.hour = DateTimeUtils.getHourFromDate(previouslySelectedTime);
            this.min = DateTimeUtils.getMinFromDate(previouslySelectedTime);
            rbTime.setChecked(true);
        } else {
            Date now = new Date();
            this.hour = DateTimeUtils.getHourFromDate(now);
            this.min = DateTimeUtils.getMinFromDate(now);
            rbAllDay.setChecked(true);
        }


        timePicker = findViewById(R.id.time_picker_pick_time);

        // setHour and setMinute exist from API 23; older versions use the deprecated setters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(this.hour);
            timePicker.setMinute(this.min);
        } else {
            timePicker.setCurrentHour(this.hour);
            timePicker.setCurrentMinute(this.min);
        }

        timePicker.setIs24HourView(true);
        // Tracks every change so setResultTime can use hour and min without reading the picker.
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            hour = hourOfDay;
            min = minute;
        });

        // Show the time picker only if rbTime selected
        if (rbTime.isChecked()) timePicker.setVisibility(View.VISIBLE);

        // set listener
        rbTime.setOnCheckedChangeListener((buttonView, isChecked) -> timePicker.setVisibility(isChecked ? View.VISIBLE : View.GONE));
    }

    /**
     * Also reused by setResultTime to build the result, carrying the title along; a null date is
     * stored as a null extra.
     */
    public static Intent newIntent(Context context, @Nullable Date dateToInit, String title) {
        Intent intent = new Intent(context, PickTimeAllDayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PREVIOUSLY_SELECTED_TIME, dateToInit);
        intent.putExtra(TITLE, title);
        return intent;
    }

    public static Date getDateFromResultIntent(Intent data) {
        return (Date) data.getSerializableExtra(PREVIOUSLY_SELECTED_TIME);
    }

    private void setResultCancelled() {
        setResult(RESULT_CANCELLED);
    }

    /**
     * Builds today's date with the hour and minute replaced, keeping the current seconds and
     * milliseconds. For example, choosing 14:30 at 09:12:45 yields today at 14:30:45. When all day
     * is checked the date stays null.
     */
    private void setResultTime() {

        Date selectedTime = null;
        if (rbTime.isChecked()) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, min);
            selectedTime = c.getTime();
        }

        // Reusing newIntent puts the date under PREVIOUSLY_SELECTED_TIME, the key
        // getDateFromResultIntent reads.
        setResult(RESULT_SET_DATA, newIntent(this, selectedTime, getIntent().getStringExtra(TITLE)));
    }

    /**
     * Sets the cancelled result before going back
     */
    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, because it is delivered when
        // the activity finishes.
        setResultCancelled();
        super.onBackPressed();
    }

    @Override
    public String analyticsScreenName() {
        return null;
    }
}
