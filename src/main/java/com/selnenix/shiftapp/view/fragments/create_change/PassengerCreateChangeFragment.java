/*
 * Builds a passenger add-or-remove change for a ride as one step inside
 * ManagerCreateChangeActivity, which supplies the ride, the save button and error display.
 * onCreateView reads the ride, sets up the action spinner and asks the presenter for passengers.
 * initPassengersOnRide and initPassListByCustomer fill the two candidate lists. Tapping the
 * passenger field opens a picker for the list matching the action, and setSelectedPerson stores
 * the pick. performChange then sends a remove or add request through the presenter; selectedPass
 * and lastActionSelection are fields, so they outlive a rebuilt view.
 */
package com.selnenix.shiftapp.view.fragments.create_change;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.example.shiftuilib.custom_view_lib.CustomSpinnerTitleULIB;
import com.example.shiftuilib.custom_view_lib.TitleDescriptionTextViewULIB;
import com.example.shiftuilib.custom_view_lib.TitleEditTextULIB;
import com.example.shiftuilib.helpers_lib.CustomSpinnerULIB;
import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.CompositeServerError;
import com.selnenix.shiftapp.model.entities.FindObjAttr;
import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;
import com.selnenix.shiftapp.model.request.create_change.PassengerCreateChange;
import com.selnenix.shiftapp.model.request.create_change.PassengerRemoveCreateChange;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.presenter.PassengerCreateChangePresenter;
import com.selnenix.shiftapp.utils.HandlerUtils;
import com.selnenix.shiftapp.utils.iCreateChangeHelper;
import com.selnenix.shiftapp.view.activities.FindSelectObjActivity;
import com.selnenix.shiftapp.view.activities.create_change.ManagerCreateChangeActivity;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iPassengerCreateChangeMvpView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * @see PassengerCreateChangePresenter
 */
public class PassengerCreateChangeFragment extends BaseFragment<PassengerCreateChangePresenter> implements iPassengerCreateChangeMvpView, iCreateChangeHelper {

    private CustomSpinnerTitleULIB<String> spActionPassenger;
    private TitleDescriptionTextViewULIB tvPassenger;
    private TitleEditTextULIB etReasonOfChange;
    private ShortPerson selectedPass;
    /**
     * Spinner text last handled; compared with each new selection to detect a switch between add
     * and remove. Null only before the first onCreateView.
     */
    private String lastActionSelection;
    /**
     * Passengers already on the ride; offered when the action is remove.
     */
    private List<ShortPerson> passListOfRide = new ArrayList<>();
    /**
     * Candidates offered when adding; excludes ride passengers only if passListOfRide was filled
     * before initPassListByCustomer ran.
     */
    private List<ShortPerson> passList = new ArrayList<>();
    private Ride ride;

    public static PassengerCreateChangeFragment newInstance() {
        return new PassengerCreateChangeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Resizes the window when the soft keyboard opens; requireNonNull throws when the
            // fragment has no activity, and that exception is only printed.
            Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_change_passenger, container, false);
        ManagerCreateChangeActivity managerCreateChangeActivity =
                getActivity() instanceof ManagerCreateChangeActivity ? (ManagerCreateChangeActivity) getActivity() : null;

        // Only this host type supplies the ride and save button; its save button here replaces
        // this fragment with the Period step instead of submitting.
        if(managerCreateChangeActivity != null) {
            ride = managerCreateChangeActivity.getRide();

            managerCreateChangeActivity.setOnClickListenerToSaveButton(v ->
                    ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity()))
                            .replaceFragment(Common.CreateChangeFragmentType.Period));
        }

        spActionPassenger = view.findViewById(R.id.sp_action_passenger_change);
        tvPassenger = view.findViewById(R.id.tvd_select_passenger_change);
        etReasonOfChange = view.findViewById(R.id.et_reason_of_change_passenger);

        // A first-time view starts on the remove action; a rebuilt view keeps the earlier choice.
        if(lastActionSelection == null) lastActionSelection = getString(R.string.remove);

        spActionPassenger.initBaseAdapter(tvPassenger.getContext(), R.array.passenger_action_array);
        // A rebuilt view shows the kept action again, so the listener sees no change of action.
        spActionPassenger.programmaticallySetPosition(Arrays.asList(getResources().getStringArray(R.array.passenger_action_array)).indexOf(lastActionSelection), false);

        spActionPassenger.setOnItemSelectedListener(new CustomSpinnerULIB.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean isUserAction) {
                // switching between add/remove invalidates the previously selected passenger
                if (!lastActionSelection.equals(spActionPassenger.getSelectedItem())) {
                    // Example: last action was remove and the user picks add; the passenger is
                    // cleared, the field shows the select text, and checkButtonSave disables save.
                    selectedPass = null;
                    updateTvPass();
                }
                checkButtonSave();
                // Updated after the comparison above, so the next callback compares against this
                // choice.
                lastActionSelection = spActionPassenger.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        View.OnClickListener listenerTvClick = v -> openPageSelectPassenger();
        tvPassenger.setOnClick(listenerTvClick);
        // The text and its end icon open the same picker.
        tvPassenger.setOnClickListenerDrawableEnd(listenerTvClick);

        // Results arrive through initPassengersOnRide and initPassListByCustomer.
        mPresenter.getAllPassengers(ride.getRideId());
        // After a view rebuild, restores the field text and save state for a passenger chosen
        // earlier.
        if(selectedPass != null) {
            updateTvPass();
            checkButtonSave();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        checkButtonSave();
    }

    private void updateTvPass() {
        tvPassenger.setDescription(selectedPass == null ? getString(R.string.select) : selectedPass.getName());
    }

    private void openPageSelectPassenger() {
        // The remove action offers ride passengers, any other action offers passList; a new list
        // is built from the chosen one.
        ArrayList<ShortPerson> passengers = new ArrayList<>(spActionPassenger.
                getSelectedItem().equals(getString(R.string.remove)) ?
                passListOfRide : passList);
        try {
            // Started from the activity, so the result goes to the activity's onActivityResult
            // under REQUEST_CODE_FIND_SELECT, not to this fragment.
            Objects.requireNonNull(getActivity()).startActivityForResult(FindSelectObjActivity.
                    newIntent(getContext(), passengers,
                            new FindObjAttr(R.string.select_passenger,
                                    R.string.search_passenger, R.string.search_n), false), ManagerCreateChangeActivity.REQUEST_CODE_FIND_SELECT);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void checkButtonSave() {
        try {
            // Save is enabled only when the host is the manager activity and a passenger is
            // chosen; every check also hides any shown error. Another host type raises
            // ClassCastException, which is only printed.
            boolean bEnableSave = getActivity() instanceof ManagerCreateChangeActivity && selectedPass != null;
            ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).setEnableBtSave(bEnableSave);
            ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).hideErrorMessage();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initPassListByCustomer(List<ShortPerson> list) {
        // Without known ride passengers the customer list is taken whole and no filtering happens.
        if(passListOfRide.isEmpty()) {
            passList = new ArrayList<>(list);
            return;
        }

        // Removes ride passengers from the passed list itself, matching by ShortPerson.equals.
        // Example: ride has A, list is A, B, C, so passList becomes B, C.
        Iterator<ShortPerson> iter = list.iterator();

        while (iter.hasNext()) {
            ShortPerson person = iter.next();

            if(passListOfRide.contains(person))
                iter.remove();
        }

        passList = new ArrayList<>(list);
    }

    @Override
    public void initPassengersOnRide(List<ShortPerson> list) {
        // Copies the list, so later changes by the caller do not affect it.
        passListOfRide = new ArrayList<>(list);

        // Spinner work runs through HandlerUtils.runOnUiThread.
        HandlerUtils.runOnUiThread(() -> {
            // With nobody on the ride, removal is impossible, so the spinner gets the add-only
            // array. lastActionSelection is set to add first, so the listener sees no action
            // switch.
            if(passListOfRide.isEmpty()) {
                lastActionSelection = getString(R.string.add);
                spActionPassenger.initBaseAdapter(tvPassenger.getContext(), R.array.passenger_action_add_array);
            }
        });
    }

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
        // Server errors are shown by the host activity; failures to reach it are only printed.
        try {((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).handleResponseErrors(errors);
        } catch (NullPointerException | ClassCastException e) { e.printStackTrace(); }
    }

    @Override
    public void setSelectedPerson(iItemToBeFilteredULIB item) {
        // Assumes the picker returns ShortPerson items; any other type throws ClassCastException
        // here.
        selectedPass = (ShortPerson) item;
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_SELECT_PASSENGER);
        updateTvPass();
        checkButtonSave();
    }

    @Override
    public void performChange(BaseCreateChange baseChangeObject) {
        // The reason text is set on the shared base object before it is wrapped in either request.
        baseChangeObject.setComment(etReasonOfChange.getText());

        // The spinner text decides the request type, both keyed by the ride's route id and the
        // chosen passenger id.
        if (spActionPassenger.getSelectedItem().equals(getString(R.string.remove))) {
            mPresenter.changeRemovePassenger(ride.getRouteId(), new PassengerRemoveCreateChange(baseChangeObject, selectedPass.getId(), true, true));
        } else {
            // An add also carries the active customer id kept by SPManager.
            mPresenter.changeAddPassenger(ride.getRouteId(),
                    new PassengerCreateChange(baseChangeObject,
                            selectedPass.getId(),
                            SPManager.getInstance(tvPassenger.getContext()).getActiveCustomerId()));
        }
    }
}
