/*
 * Edits the start or end time of a ride as the time step of a manager change hosted by
 * ManagerCreateChangeActivity. A spinner picks the start (position 0) or the end. Each spinner
 * callback loads a time into a 24-hour TimePicker, either the matching ride time or a time saved
 * in onDestroyView, and updates the save button. Save is enabled only when the picked time differs
 * from the ride's time for the chosen side. The activity's save button moves on to the Period
 * fragment, and performChange(BaseCreateChange) later adds the reason and sends a TimeCreateChange
 * through the presenter.
 */
package com.selnenix.shiftapp.view.fragments.create_change;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import com.example.shiftuilib.custom_view_lib.CustomSpinnerTitleULIB;
import com.example.shiftuilib.custom_view_lib.TitleEditTextULIB;
import com.example.shiftuilib.helpers_lib.CustomSpinnerULIB;
import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.CompositeServerError;
import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;
import com.selnenix.shiftapp.model.request.create_change.TimeCreateChange;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.presenter.HourCreateChangePresenter;
import com.selnenix.shiftapp.utils.iCreateChangeHelper;
import com.selnenix.shiftapp.view.activities.create_change.ManagerCreateChangeActivity;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iHourCreateChangeMvpView;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Objects;

public class HourCreateChangeFragment extends BaseFragment<HourCreateChangePresenter> implements iHourCreateChangeMvpView, iCreateChangeHelper {
    private CustomSpinnerTitleULIB<String> spTypeTime;
    private TitleEditTextULIB etReasonOfChange;
    private TimePicker timePicker;
    /**
     * -1 means no time was saved. Hour and minute are saved together in onDestroyView and cleared
     * together once restored.
     */
    private int prevSelectedHour = -1;
    private int prevSelectedMin = -1;
    /**
     * Spinner position saved in onDestroyView and applied again in onCreateView, so a rebuilt view
     * keeps start or end.
     */
    private int prevPositionSpinnerSelection = 0;
    /**
     * Taken from the host activity. It stays null when the fragment is hosted elsewhere.
     */
    private Ride ride;

    public HourCreateChangeFragment() {
        // Required empty public constructor
    }


    public static HourCreateChangeFragment newInstance() {
        return new HourCreateChangeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Makes the window resize when the keyboard opens. A missing activity is caught and
            // only printed.
            Objects.requireNonNull(getActivity()).getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hour_create_change, container, false);
        ManagerCreateChangeActivity activity = null;
        if (getActivity() instanceof ManagerCreateChangeActivity)
            activity = (ManagerCreateChangeActivity) getActivity();

        if (activity != null) {
            ride = activity.getRide();
            // Save here does not send anything. It moves to the Period step, and the time is read
            // from the picker later in performChange.
            activity.setOnClickListenerToSaveButton(v -> {
                ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity()))
                        .replaceFragment(Common.CreateChangeFragmentType.Period);
            });
        }

        spTypeTime = view.findViewById(R.id.sp_time_type_change_hour);
        timePicker = view.findViewById(R.id.time_picker_hour_change);
        etReasonOfChange = view.findViewById(R.id.et_reason_of_change_hour);
        // Position 0 of hour_actions_arr is the ride's start time, and every other position is the
        // end time.
        spTypeTime.initBaseAdapter(timePicker.getContext(), R.array.hour_actions_arr);
        spTypeTime.programmaticallySetPosition(prevPositionSpinnerSelection, false);
        timePicker.setIs24HourView(true);
        // Each picker change checks save again with the new values, passed as minute then hour to
        // match checkButtonSave.
        timePicker.setOnTimeChangedListener((view1, hourOfDay, minute) -> checkButtonSave(minute, hourOfDay));
        spTypeTime.setOnItemSelectedListener(new CustomSpinnerULIB.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean isUserAction) {
                // Every spinner callback resets the picker's time and tracks which side was
                // chosen.
                setToTimePickerRideTime();
                trackEventToAnalytic();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }

    /**
     * A saved time from onDestroyView is restored once and checked, then both fields return to -1
     * so later callbacks load the ride's time. Otherwise the ride's time for the chosen side is
     * loaded and save is disabled, since nothing has changed yet. Example: spinner at 1 with an
     * end time of 17:15 shows 17:15, and save stays off.
     */
    private void setToTimePickerRideTime() {
        if (prevSelectedMin >= 0 || prevSelectedHour >= 0) {
            timePicker.setCurrentHour(prevSelectedHour);
            timePicker.setCurrentMinute(prevSelectedMin);
            checkButtonSave(prevSelectedMin, prevSelectedHour);
            prevSelectedHour = prevSelectedMin = -1;
        } else {
            boolean isStart = spTypeTime.getSelectedItemPosition() == 0;
            Integer minute = isStart ?
                    ride.getStartTime().getMinute() : ride.getEndTime().getMinute();
            Integer timeHour = isStart ?
                    ride.getStartTime().getHour() : ride.getEndTime().getHour();
            timePicker.setCurrentHour(timeHour);
            timePicker.setCurrentMinute(minute);
            disableButtonSave();
        }
    }

    /**
     * Compares the picked time with the ride's time for the chosen side, and a difference in
     * either field counts. Example: start 08:30 and picker 08:45 enables save; moving back to
     * 08:30 disables it. The error message is hidden each time.
     */
    private void checkButtonSave(int min, int hour) {
        try {
            DateTime startTime = ride.getStartTime();
            DateTime endTime = ride.getEndTime();
            boolean isStart = spTypeTime.getSelectedItemPosition() == 0;
            boolean isTimeSelect;
            if (isStart) {
                isTimeSelect = (min != startTime.getMinute() ||
                        hour != startTime.getHour());
            } else {
                isTimeSelect = (hour != endTime.getHour() ||
                        min != endTime.getMinute());
            }


            boolean canSave = (getActivity() instanceof ManagerCreateChangeActivity) && isTimeSelect;
            ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).setEnableBtSave(canSave);
            ((ManagerCreateChangeActivity) getActivity()).hideErrorMessage();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the picker has just been reset to the ride's own time, so there is no change to
     * save.
     */
    private void disableButtonSave() {
        try {
            ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).setEnableBtSave(false);
            ((ManagerCreateChangeActivity) getActivity()).hideErrorMessage();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSelectedPerson(iItemToBeFilteredULIB person) {
//ignore
    }

    /**
     * Hour and minute come from the picker. The calculation type value is the spinner position
     * plus 1, so start (0) maps to 1 and end (1) maps to 2.
     */
    @Override
    public void performChange(BaseCreateChange baseCreateChange) {
        baseCreateChange.setComment(etReasonOfChange.getText());
        mPresenter.createChangeChangeTime(ride.getRouteId(),
                new TimeCreateChange(baseCreateChange,
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute(),
                        Common.CalculationTimeType.getByValue(
                                spTypeTime.getSelectedItemPosition() + 1
                        )));
    }

    /**
     * Forwards the presenter's result to the activity. A missing or different host is caught and
     * printed.
     */
    @Override
    public void showSuccessMessage() {
        try {
            ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).showSuccessMessage();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponseErrors(List<CompositeServerError> errors) {
        try {
            ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).handleResponseErrors(errors);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Saved before super.onDestroyView(). They are restored on the first spinner callback of
        // the rebuilt view, which keeps the user's time instead of the ride's.
        prevSelectedHour = timePicker.getCurrentHour();
        prevSelectedMin = timePicker.getCurrentMinute();
        // Applied again in onCreateView before the spinner listener is attached.
        prevPositionSpinnerSelection = spTypeTime.getSelectedItemPosition();
        super.onDestroyView();
    }

    private void trackEventToAnalytic() {
        // Position 0 logs a start-time selection, and any other position logs an end-time
        // selection.
        if (spTypeTime.getSelectedItemPosition() == 0)
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_SELECT_START_TIME);
        else
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_SELECT_END_TIME);
    }
}
