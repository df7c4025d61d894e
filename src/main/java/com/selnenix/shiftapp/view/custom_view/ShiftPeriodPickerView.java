package com.selnenix.shiftapp.view.custom_view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.Nullable;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.utils.ManagerChangesUtils;
import com.selnenix.shiftapp.utils.iFinishTaskListener;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * Period of a manager change: a dropdown (items from ManagerChangesUtils' arrays), the dates from
 * and to inside the route, and check boxes for the route's active days. Position 0 of either
 * array is "the next ride", position 1 lets the user pick the dates. With the fixed array the
 * change lasts until the route ends. Every change calls the listener given in
 * setRequiredDataToView.
 */
public class ShiftPeriodPickerView extends LinearLayout {

    private static final String DATE_FORMAT = "DD/MM/YYYY";

    private Spinner spPeriod;
    private TextView tvStartDate, tvEndDate;
    private LinearLayout lDays;
    private final List<CheckBox> dayBoxes = new ArrayList<>();

    @Nullable
    private DateTime routeStart, routeEnd;
    @Nullable
    private List<Integer> activeDays;
    @Nullable
    private iFinishTaskListener onChangedListener;

    @ArrayRes
    private int itemsArrayId;
    private int selectedPosition = -1;
    @Nullable
    private DateTime selectedStart, selectedEnd;

    /**
     * The last selection the user made, applied again by setPreviouslySelectedDataToView.
     */
    @Nullable
    private Selection savedSelection;
    /**
     * True while the view itself sets the check boxes, so those changes are not taken as the
     * user's.
     */
    private boolean applying;

    public ShiftPeriodPickerView(Context context) {
        super(context);
        init(context);
    }

    public ShiftPeriodPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_shift_period_picker, this, true);
        spPeriod = findViewById(R.id.sp_period_picker);
        tvStartDate = findViewById(R.id.tv_start_date_period_picker);
        tvEndDate = findViewById(R.id.tv_end_date_period_picker);
        lDays = findViewById(R.id.l_days_period_picker);

        spPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != selectedPosition) {
                    applyPosition(position);
                    onUserChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tvStartDate.setOnClickListener(v -> pickDate(true));
        tvEndDate.setOnClickListener(v -> pickDate(false));
    }

    /**
     * The route's range and active days, and the listener called on every change. Builds one
     * check box per active day.
     */
    public void setRequiredDataToView(DateTime start, DateTime end, List<Integer> activeDays, iFinishTaskListener onChanged) {
        this.routeStart = ManagerChangesUtils.toDay(start);
        this.routeEnd = ManagerChangesUtils.toDay(end);
        this.activeDays = activeDays == null ? new ArrayList<>() : new ArrayList<>(activeDays);
        Collections.sort(this.activeDays);
        this.onChangedListener = onChanged;

        String[] weekDays = DateFormatSymbols.getInstance().getShortWeekdays();
        lDays.removeAllViews();
        dayBoxes.clear();
        for (Integer day : this.activeDays) {
            CheckBox cb = new CheckBox(getContext());
            cb.setText(day >= 1 && day <= 7 ? weekDays[day] : String.valueOf(day));
            cb.setTag(day);
            cb.setSaveEnabled(false);
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> onUserChange());
            lDays.addView(cb, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            dayBoxes.add(cb);
        }
    }

    /**
     * Shows the items of the array and selects its first entry ("the next ride").
     */
    public void setItems(@ArrayRes int arrayId) {
        itemsArrayId = arrayId;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectedPosition = -1;
        spPeriod.setAdapter(adapter);
        spPeriod.setSelection(0, false);
        applyPosition(0);
        onUserChange();
    }

    /**
     * Shows again the last selection the user made (array, entry, dates and days).
     */
    public void setPreviouslySelectedDataToView() {
        Selection s = savedSelection;
        if (s == null)
            return;
        if (s.arrayId != 0 && s.arrayId != itemsArrayId) {
            itemsArrayId = s.arrayId;
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), s.arrayId, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spPeriod.setAdapter(adapter);
        }
        selectedPosition = s.position;
        spPeriod.setSelection(Math.max(s.position, 0), false);
        applyDateRowsState();
        selectedStart = s.start;
        selectedEnd = s.end;
        applying = true;
        for (CheckBox cb : dayBoxes)
            cb.setChecked(s.days.contains((Integer) cb.getTag()));
        applying = false;
        showDates();
        notifyChanged();
    }

    /**
     * The checked days; null before setRequiredDataToView.
     */
    @Nullable
    public List<Integer> getCheckedDays() {
        if (activeDays == null)
            return null;
        List<Integer> days = new ArrayList<>();
        for (CheckBox cb : dayBoxes)
            if (cb.isChecked())
                days.add((Integer) cb.getTag());
        return days;
    }

    @Nullable
    public DateTime getSelectedStartDate() {
        return selectedStart;
    }

    @Nullable
    public DateTime getSelectedEndDate() {
        return selectedEnd;
    }

    /**
     * True when at least one day is checked.
     */
    public boolean isSomethingSelected() {
        List<Integer> days = getCheckedDays();
        return days != null && !days.isEmpty();
    }

    private boolean isFixedList() {
        return itemsArrayId == R.array.change_period_fixed_arr;
    }

    /**
     * Sets the dates and days for an entry: from the next ride; a temporary change ends on that
     * ride, a fixed one with the route. The next ride entry of a temporary change checks only
     * that ride's day; otherwise all active days are checked.
     */
    private void applyPosition(int position) {
        selectedPosition = position;
        DateTime nextRide = routeStart == null ? null : ManagerChangesUtils.getNextRideDay(routeStart, routeEnd, activeDays);
        selectedStart = nextRide;
        selectedEnd = isFixedList() ? routeEnd : nextRide;
        if (nextRide != null && selectedEnd != null && selectedEnd.lt(nextRide))
            selectedEnd = nextRide;

        boolean singleRide = position == 0 && !isFixedList();
        applying = true;
        for (CheckBox cb : dayBoxes) {
            cb.setChecked(!singleRide || (nextRide != null && nextRide.getWeekDay().equals(cb.getTag())));
            cb.setEnabled(!singleRide);
        }
        applying = false;
        applyDateRowsState();
        showDates();
    }

    /**
     * The start date can be picked in the second entry; the end date only for a temporary change.
     */
    private void applyDateRowsState() {
        boolean pickDates = selectedPosition == 1;
        tvStartDate.setEnabled(pickDates);
        tvEndDate.setEnabled(pickDates && !isFixedList());
        tvStartDate.setAlpha(tvStartDate.isEnabled() ? 1f : 0.6f);
        tvEndDate.setAlpha(tvEndDate.isEnabled() ? 1f : 0.6f);
    }

    private void showDates() {
        tvStartDate.setText(getContext().getString(R.string.period_from,
                selectedStart == null ? "-" : selectedStart.format(DATE_FORMAT)));
        tvEndDate.setText(getContext().getString(R.string.period_to,
                selectedEnd == null ? "-" : selectedEnd.format(DATE_FORMAT)));
    }

    /**
     * Date dialog limited to the route's dates from today on. A start after the end moves the
     * end, an end before the start moves the start.
     */
    private void pickDate(boolean isStart) {
        DateTime today = DateTime.today(TimeZone.getDefault());
        DateTime min = routeStart == null || routeStart.lt(today) ? today : routeStart;
        DateTime current = isStart ? selectedStart : selectedEnd;
        if (current == null)
            current = min;

        DatePickerDialog dialog = new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            DateTime picked = DateTime.forDateOnly(year, month + 1, dayOfMonth);
            if (isStart) {
                selectedStart = picked;
                if (selectedEnd == null || selectedEnd.lt(picked))
                    selectedEnd = isFixedList() ? routeEnd : picked;
            } else {
                selectedEnd = picked;
                if (selectedStart == null || selectedStart.gt(picked))
                    selectedStart = picked;
            }
            showDates();
            onUserChange();
        }, current.getYear(), current.getMonth() - 1, current.getDay());

        TimeZone tz = TimeZone.getDefault();
        dialog.getDatePicker().setMinDate(min.getMilliseconds(tz));
        if (routeEnd != null && routeEnd.gteq(min))
            dialog.getDatePicker().setMaxDate(routeEnd.getMilliseconds(tz));
        dialog.show();
    }

    private void onUserChange() {
        if (applying)
            return;
        savedSelection = new Selection(itemsArrayId, selectedPosition, selectedStart, selectedEnd, getCheckedDays());
        notifyChanged();
    }

    private void notifyChanged() {
        if (onChangedListener != null)
            onChangedListener.onFinishTask();
    }

    private static class Selection {
        final int arrayId;
        final int position;
        final DateTime start, end;
        final List<Integer> days;

        Selection(int arrayId, int position, DateTime start, DateTime end, @Nullable List<Integer> days) {
            this.arrayId = arrayId;
            this.position = position;
            this.start = start;
            this.end = end;
            this.days = days == null ? new ArrayList<>() : new ArrayList<>(days);
        }
    }
}
