/*
 * Collects the period of a manager change while hosted by ManagerCreateChangeActivity. A spinner
 * picks a temporary or fixed change, a ShiftPeriodPickerView picks dates and days, and a text
 * field holds the reason. onCreateView reads the ride from the activity and points the activity's
 * save button at performChange, or for a passenger's not-come change at a confirmation dialog
 * first. Spinner and picker changes call checkButtonSave to update the save button. performChange
 * builds a BaseCreateChange for the activity, and the iCreateChangeHelper overload sends a
 * cancel-ride or passenger-removal request through the presenter.
 */
package com.selnenix.shiftapp.view.fragments.create_change;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.example.shiftuilib.custom_view_lib.CustomSpinnerTitleULIB;
import com.example.shiftuilib.custom_view_lib.TitleEditTextULIB;
import com.example.shiftuilib.helpers_lib.CustomSpinnerULIB;
import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.CompositeServerError;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;
import com.selnenix.shiftapp.model.request.create_change.PassengerRemoveCreateChange;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.presenter.CreateChangePeriodPresenter;
import com.selnenix.shiftapp.utils.ManagerChangesUtils;
import com.selnenix.shiftapp.utils.iCreateChangeHelper;
import com.selnenix.shiftapp.view.activities.create_change.ManagerCreateChangeActivity;
import com.selnenix.shiftapp.view.custom_view.ShiftPeriodPickerView;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iCreateChangePeriodMvpView;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Objects;

/**
 * Period step of a manager change: choose a temporary or fixed change, a date range and days, plus
 * a reason. It expects to be hosted by ManagerCreateChangeActivity and keeps its spinner choice
 * when its view is destroyed and rebuilt.
 */
public class CreateChangePeriodFragment extends BaseFragment<CreateChangePeriodPresenter> implements iCreateChangePeriodMvpView, iCreateChangeHelper {

    private TitleEditTextULIB etReasonOfChange;
    private CustomSpinnerTitleULIB<String> spTypeChange;
    private ShiftPeriodPickerView vPickPeriod;
    /**
     * Last spinner position seen. A user selection swaps the picker list only when it differs from
     * this value, so picking the same type again keeps the picker's choices.
     */
    private int lastSelection = 0;
    /**
     * Resource ids of the picker's item arrays, taken from index 0 (temporary) and index 1 (fixed)
     * of the ManagerChangesUtils result.
     */
    private int idArrayTempDropDown;
    private int idArrayFixDropDown;
    private Ride ride;
    private ManagerChangesUtils managerChangesUtils;
    /**
     * Set in onDestroyView and non-null only while a rebuilt view is waiting to restore state. The
     * first spinner callback consumes it and sets it back to null.
     */
    private Integer positionSpTypeChange;


    public CreateChangePeriodFragment() {
    }

    public static CreateChangePeriodFragment newInstance() {
        return new CreateChangePeriodFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window resize when the keyboard opens, so the reason field stays reachable. A
        // missing activity is caught and only printed.
        try {
            Objects.requireNonNull(getActivity()).getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_period_create_change, container, false);
        etReasonOfChange = view.findViewById(R.id.et_reason_of_change_period_of_change);
        spTypeChange = view.findViewById(R.id.sp_type_change_period);
        ManagerCreateChangeActivity activity = null;
        if (getActivity() instanceof ManagerCreateChangeActivity)
            activity = (ManagerCreateChangeActivity) getActivity();
        if (activity != null) {
            ride = activity.getRide();
            managerChangesUtils = new ManagerChangesUtils(getContext());
            // Default save action. For a not-come change by a user whose active role is Passenger,
            // the listener is set again below so that a confirmation dialog opens first.
            activity.setOnClickListenerToSaveButton(v -> performChange());
            if (activity.getChangeType() == Common.ManagerChangeType.CancelTrackChange)
                prepareForCancelRide();
            if (activity.getChangeType() == Common.ManagerChangeType.NotCome) {
                prepareForPassengerNotCome();
                if (SPManager.getInstance(getContext()).getActiveRoleId() == RoleType.Passenger.getValue()) {
                    activity.setOnClickListenerToSaveButton(v -> openDialogPassengerNotComeEnsure());
                }
            }
        }
        // The returned pair depends on the ride's start date, end date and active days.
        int[] stringArrForSpinnerDropDowns = managerChangesUtils.getStringArrForSpinnerDropDowns(ride.getRouteInfo().getStartDate(),
                ride.getRouteInfo().getEndDate(), ride.getRouteInfo().getActiveDays());
        idArrayTempDropDown = stringArrForSpinnerDropDowns[0];
        idArrayFixDropDown = stringArrForSpinnerDropDowns[1];
        // Position 0 of planned_array means a temporary change, and any other position means a
        // fixed one, both here and in performChange.
        spTypeChange.initBaseAdapter(spTypeChange.getContext(), R.array.planned_array);
        spTypeChange.setOnItemSelectedListener(new CustomSpinnerULIB.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean isUserAction) {
                // In a rebuilt view, the first callback restores the saved spinner position and
                // picker data instead of counting as a change. setPreviouslySelectedData clears
                // the field, so later callbacks run normally.
                if (positionSpTypeChange != null) {
                    setPreviouslySelectedData();
                    return;
                }
                // Programmatic selections only update lastSelection. Example: lastSelection is 0
                // and the user picks 1, so the picker gets the fixed list, the event is tracked
                // and the save check runs; picking 1 again changes nothing else.
                if (isUserAction) {
                    if (lastSelection != position) {
                        vPickPeriod.setItems(position == 0 ? idArrayTempDropDown : idArrayFixDropDown);
                        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_SELECT_CHANGE_TYPE);
                        checkButtonSave();
                    }
                }
                lastSelection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Assigned after the listener is set, but the listener reads it only on later callbacks.
        // The picker gets the ride's dates and active days and calls checkButtonSave whenever its
        // selection changes.
        vPickPeriod = view.findViewById(R.id.v_pick_period_create_change);
        vPickPeriod.setRequiredDataToView(ride.getRouteInfo().getStartDate(), ride.getRouteInfo().getEndDate(),
                ride.getRouteInfo().getActiveDays(),
                this::checkButtonSave);
        // In a rebuilt view, show the list for the saved type. Otherwise show the temporary list,
        // matching the spinner's default position 0.
        if (positionSpTypeChange != null)
            vPickPeriod.setItems(positionSpTypeChange == 0 ? idArrayTempDropDown : idArrayFixDropDown);
        else
            vPickPeriod.setItems(idArrayTempDropDown);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_SELECT_PERIOD);
    }

    /**
     * Moves the spinner back to the saved position and has the picker show its earlier selection,
     * then clears the marker so this runs once per rebuilt view.
     */
    private void setPreviouslySelectedData() {
        if (positionSpTypeChange != null) {
            spTypeChange.programmaticallySetPosition(positionSpTypeChange, true);
            vPickPeriod.setPreviouslySelectedDataToView();
            positionSpTypeChange = null;
        }
    }

    @Override
    public void setSelectedPerson(iItemToBeFilteredULIB person) {
        //ignore
    }

    /**
     * Save-button path. A host other than ManagerCreateChangeActivity shows a toast. A null list
     * of days from the picker stops without any message.
     */
    void performChange() {
        ManagerCreateChangeActivity activity = null;
        if (getActivity() instanceof ManagerCreateChangeActivity)
            activity = (ManagerCreateChangeActivity) getActivity();

        if (activity == null) {
            Toast.makeText(spTypeChange.getContext(), R.string.save_fail_server_error, Toast.LENGTH_LONG).show();
            return;
        }
        List<Integer> checkedDays = vPickPeriod.getCheckedDays();
        if (checkedDays == null)
            return;
        // startEndDates[0] is used as the start and startEndDates[1] as the end of the change.
        DateTime[] startEndDates = managerChangesUtils.checkStartEndDate(checkedDays, vPickPeriod.getSelectedStartDate(), vPickPeriod.getSelectedEndDate());
        // The reason is read with getTextEt here. The comment is set later from getText in the
        // overload below.
        BaseCreateChange baseCreateChange = new BaseCreateChange(spTypeChange.getSelectedItemPosition() == 0 ? Common.ChangeType.Temporary : Common.ChangeType.Fixed,
                startEndDates[0], startEndDates[1], checkedDays, etReasonOfChange.getTextEt());
        activity.performChange(baseCreateChange);
    }

    /**
     * Save is enabled only when the host is the activity, both dates are set and the picker has a
     * selection. Each check also hides the activity's error message. A detached or different host
     * is caught and printed.
     */
    private void checkButtonSave() {
        try {
            boolean canSave = (getActivity() instanceof ManagerCreateChangeActivity)
                    && (vPickPeriod.getSelectedStartDate() != null) &&
                    (vPickPeriod.getSelectedEndDate() != null) && vPickPeriod.isSomethingSelected();
            ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).setEnableBtSave(canSave);
            ((ManagerCreateChangeActivity) getActivity()).hideErrorMessage();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * The hidden spinner still supplies the change type in performChange through its selected
     * position.
     */
    private void prepareForCancelRide() {
        etReasonOfChange.setVisibility(View.VISIBLE);
        spTypeChange.setVisibility(View.GONE);
    }

    private void prepareForPassengerNotCome() {
        etReasonOfChange.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the reason as the comment. For a not-come change with a non-null passenger id from
     * the activity, it sends a passenger removal built from the change. In every other case,
     * including a null id, it sends a cancel-ride change for the ride's route.
     */
    @Override
    public void performChange(BaseCreateChange baseCreateChange) {
        baseCreateChange.setComment(etReasonOfChange.getText());
        ManagerCreateChangeActivity activity = (ManagerCreateChangeActivity) getActivity();
        Long passNotComeId = null;
        if (activity != null && activity.getChangeType() == Common.ManagerChangeType.NotCome) {
            passNotComeId = activity.getPassNotComeId();
        }
        if (passNotComeId != null) {
            mPresenter.changeRemovePassenger(ride.getRouteId(), new PassengerRemoveCreateChange(baseCreateChange, passNotComeId, true, true));
        } else {
            mPresenter.createChangeCancelRide(ride.getRouteId(), baseCreateChange);
        }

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
        super.onDestroyView();
        // A non-null value marks the next view as a rebuild for the spinner listener and
        // onCreateView.
        positionSpTypeChange = spTypeChange.getSelectedItemPosition();
    }

    /**
     * Close goes to the activity's onCloseClick. Yes finishes the activity without sending a
     * request. No runs performChange as a plain save would.
     */
    private void openDialogPassengerNotComeEnsure() {
        try {
            NotComeEnsureFragmentDialog notComeEnsureFragmentDialog = new NotComeEnsureFragmentDialog(new NotComeEnsureFragmentDialog.iNotComeEnsureDialogClickActions() {
                @Override
                public void onCloseClick() {
                    ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).onCloseClick();
                }

                @Override
                public void onYesClick() {
                    Objects.requireNonNull(getActivity()).finish();
                }

                @Override
                public void onNoClick() {
                    performChange();
                }
            });
            // A null fragment manager is caught, printed, and also passed to crash reporting.
            notComeEnsureFragmentDialog.show(Objects.requireNonNull(getFragmentManager()), notComeEnsureFragmentDialog.getTag());
        } catch (NullPointerException e) {
            e.printStackTrace();
            AnalyticsPortal.getInstance().extendCrashReporting(vPickPeriod.getContext());
        }
    }
}
