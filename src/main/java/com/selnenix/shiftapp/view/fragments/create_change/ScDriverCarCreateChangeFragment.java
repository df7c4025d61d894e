/*
 * Drives the screen where a manager changes a ride's shuttle company, driver and car. The three
 * picks live in ScDriverCarViewModel, and each picker screen is launched from the host
 * ManagerCreateChangeActivity, with the chosen item coming back through setSelectedPerson.
 * Observers on the view model refresh the labels and re-check the host's Save button. For driver
 * and car they also pull in the partner object linked to the pick, so both association methods
 * return early on sentinel ids to keep one observer's write from re-triggering the other without
 * end. The presenter supplies the company, driver and car lists, and performChange turns the final
 * state into either a remove-company request or a change request carrying per-part update flags.
 */
package com.selnenix.shiftapp.view.fragments.create_change;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.example.shiftuilib.custom_view_lib.TitleDescriptionTextViewULIB;
import com.example.shiftuilib.custom_view_lib.TitleEditTextULIB;
import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.CompositeServerError;
import com.selnenix.shiftapp.model.entities.FindObjAttr;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;
import com.selnenix.shiftapp.model.request.create_change.RemoveShuttleCompanyChange;
import com.selnenix.shiftapp.model.request.create_change.ShuttleCompanyChange;
import com.selnenix.shiftapp.model.response.create_change.CarPerson;
import com.selnenix.shiftapp.model.response.create_change.Driver;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.presenter.ScDriverCarCreateChangePresenter;
import com.selnenix.shiftapp.utils.HandlerUtils;
import com.selnenix.shiftapp.utils.StringCustomUtils;
import com.selnenix.shiftapp.utils.iCreateChangeHelper;
import com.selnenix.shiftapp.utils.iManagerCreateChangePersonHelper;
import com.selnenix.shiftapp.view.activities.FindSelectObjActivity;
import com.selnenix.shiftapp.view.activities.create_change.CreatePersonActivity;
import com.selnenix.shiftapp.view.activities.create_change.ManagerCreateChangeActivity;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iScDriverCarCreateChangeMvpView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ScDriverCarCreateChangeFragment extends BaseFragment<ScDriverCarCreateChangePresenter> implements iScDriverCarCreateChangeMvpView, iCreateChangeHelper, iManagerCreateChangePersonHelper {
    /**
     * Ids given to the synthetic list entries this class builds itself: the remove entries for
     * company, driver and car, and the new-driver entry. Later checks tell these entries apart
     * from real picks only by comparing against these ids.
     */
    private static final int removeIdSc = 2;
    private static final int removeIdDriver = 3;
    private static final int removeIdCar = 4;
    private static final int addDriver = 5;
    /**
     * Id put on driver and car objects built from the ride's own text, marking them as display
     * placeholders: the association methods skip them, and isDriverChanged and isCarChanged never
     * count them as a change.
     */
    private static final int idNotCalculateAssociatedObj = -1;

    /**
     * Holds the company, driver and car picks; the observers registered in onCreateView react to
     * every write to it.
     */
    private ScDriverCarViewModel scDriverCarViewModel;
    private TitleDescriptionTextViewULIB tvSc, tvDriver, tvCar;
    private TitleEditTextULIB etReasonOfChange;
    /**
     * Pick lists filled by the presenter callbacks. They start empty, and setSelectedPerson and
     * setSelectedDriver accept a company or driver only if it is in these lists or is a remove
     * entry.
     */
    private List<ShortPerson> scList = new ArrayList<>();
    private List<CarPerson> carList = new ArrayList<>();
    private List<Driver> driverList = new ArrayList<>();
    private Ride ride;
    /**
     * True for the three roles tested in onCreateView; otherwise driver and car can be edited only
     * while the selected company is the user's own (idSelfSC).
     */
    private boolean isAvailableDriverCar;
    /**
     * Company id of the logged-in user from SPManager; it also decides whether the driver picker
     * offers the new-driver entry.
     */
    private long idSelfSC;

    /**
     * Android recreates fragments through their public no-argument constructor, so this one must
     * stay.
     */
    public ScDriverCarCreateChangeFragment() {
    }

    /**
     * Takes no arguments; the ride is read from the host activity in onCreateView instead of from
     * a Bundle.
     */
    public static ScDriverCarCreateChangeFragment newInstance() {
        return new ScDriverCarCreateChangeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resize mode makes the layout shrink when the keyboard opens instead of being covered; if
        // the fragment has no activity, requireNonNull throws and the exception is only logged.
        try {
            Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ride is read only when the host is a ManagerCreateChangeActivity, and the later methods
        // all dereference ride, so this fragment relies on that host.
        ManagerCreateChangeActivity activity = null;
        if (getActivity() instanceof ManagerCreateChangeActivity)
            activity = (ManagerCreateChangeActivity) getActivity();

        if (activity != null) {
            ride = activity.getRide();

            // In this step Save sends nothing; it only asks the host to swap in the Period
            // fragment.
            activity.setOnClickListenerToSaveButton(v -> {
                ((ManagerCreateChangeActivity) getActivity()).replaceFragment(Common.CreateChangeFragmentType.Period);
            });
        }

        scDriverCarViewModel = ViewModelProviders.of(this).get(ScDriverCarViewModel.class);

        final View v = inflater.inflate(R.layout.fragment_create_change_sc_driver_car, container, false);

        tvSc = v.findViewById(R.id.tvd_select_sc_change);
        tvDriver = v.findViewById(R.id.tvd_select_driver_change);
        tvCar = v.findViewById(R.id.tvd_select_car_change);
        etReasonOfChange = v.findViewById(R.id.et_reason_of_change_sc);

        // The role and the user's own company are read once per view creation and gate driver and
        // car editing from then on.
        final SPManager spManager = SPManager.getInstance(tvCar.getContext());
        isAvailableDriverCar = (spManager.getActiveRoleId() == RoleType.BusinessTransportationManager.getValue()
                || spManager.getActiveRoleId() == RoleType.TravelDirector.getValue()
                || spManager.getActiveRoleId() == RoleType.ArmyTransportationManager.getValue());

        idSelfSC = spManager.getUserInfo().getSelfShuttleCompanyId();

        // Observers are registered before setDataFromRide, so the picks it writes reach the labels
        // through them rather than through direct view updates.
        scDriverCarViewModel.getScSelected().observe(getViewLifecycleOwner(), personSelected -> setTextToTv(tvSc, personSelected));

        // A driver pick may write a car pick, which fires the car observer and its
        // calculateAssociatedDriverForCar; the early returns in both association methods stop this
        // chain.
        scDriverCarViewModel.getDriverSelected().observe(getViewLifecycleOwner(), driverSelected -> {
            setTextToTv(tvDriver, driverSelected);
            calculateAssociatedCarForDriver();
        });

        scDriverCarViewModel.getCarSelected().observe(getViewLifecycleOwner(), carSelected -> {
            setTextToTv(tvCar, carSelected);
            calculateAssociatedDriverForCar();
        });

        setDataFromRide();

        final View.OnClickListener selectScListener = getSelectScListener();
        final View.OnClickListener selectDriverListener = getSelectDriverListener();
        final View.OnClickListener selectCarListener = getSelectCarListener();

        // Both the label and its end icon open the same picker.
        tvSc.setOnClickListenerDrawableEnd(selectScListener);
        tvSc.setOnClick(selectScListener);

        tvDriver.setOnClick(selectDriverListener);
        tvDriver.setOnClickListenerDrawableEnd(selectDriverListener);

        tvCar.setOnClick(selectCarListener);
        tvCar.setOnClickListenerDrawableEnd(selectCarListener);

        return v;
    }

    private void setDataFromRide() {
        // The ViewModel is scoped to this fragment and outlives view recreation, so an existing SC
        // means the state was already restored. A recreated fragment starts with empty lists, so
        // they are loaded again for the kept choice.
        final ShortPerson scKept = scDriverCarViewModel.getScSelectedPerson();
        if (scKept != null) {
            // Example: a kept company with id 9 while idSelfSC is 9 enables the fields even
            // without a manager role, while the remove entry (removeIdSc) never enables them.
            final boolean isEnable = scKept.getId() != removeIdSc && (isAvailableDriverCar || idSelfSC == scKept.getId());
            mPresenter.getShuttleList();
            if (isEnable)
                mPresenter.getDriverCarList(scKept.getId(), true);
            setCarDriverViewsEnabled(isEnable);
            return; //data set in viewModel
        }

        // First display: a ride company id of 0 or less means no company, so nothing is
        // preselected and the driver and car fields are disabled.
        final ShortPerson scFromRide = ride.getRideInfo().getShuttleCompanyId() > 0 ?
                new ShortPerson(ride.getRideInfo().getShuttleCompany(), ride.getRideInfo().getShuttleCompanyId()) : null;
        scDriverCarViewModel.setScSelected(scFromRide);
        mPresenter.getShuttleList();

        if (scDriverCarViewModel.getScSelectedPerson() == null)
            setCarDriverViewsEnabled(false);
        else
            setDataDriverCarFromRide();
    }

    /**
     * Preselects the ride's current driver and car as placeholders so the labels show them before
     * the lists load, and requests the lists for that company in the same pass.
     */
    private void setDataDriverCarFromRide() {
        final long shuttleCompanyId = scDriverCarViewModel.getScSelectedPerson().getId();

        scDriverCarViewModel.setDriverSelected(getDriverFromRideCreatedLocal());
        scDriverCarViewModel.setCarSelected(getCarFromRideCreatedLocal());
        mPresenter.getDriverCarList(shuttleCompanyId, true);
        setCarDriverViewsEnabled(isAvailableDriverCar || idSelfSC == shuttleCompanyId);
    }

    /**
     * Builds a placeholder from the ride's driver name when the ride's driver id is above 0; its
     * id is idNotCalculateAssociatedObj, not the real driver id, so it never counts as a changed
     * driver.
     */
    @Nullable
    private Driver getDriverFromRideCreatedLocal() {
        return ride.getRideInfo().getDriverId() > 0 ?
                new Driver(idNotCalculateAssociatedObj, ride.getRideInfo().getDriver(), null) : null;
    }

    /**
     * Same for the car, but keyed on the ride's car number passing StringCustomUtils.checkString
     * rather than on a car id.
     */
    @Nullable
    private CarPerson getCarFromRideCreatedLocal() {
        return StringCustomUtils.checkString(ride.getRideInfo().getCarNumber()) ?
                new CarPerson(ride.getRideInfo().getCarNumber(), idNotCalculateAssociatedObj) : null;
    }

    // if user select existent driver and exist existent car, then the associated car
    // for the existent driver not selected
    private void calculateAssociatedCarForDriver() {
        final Driver driverSelected = scDriverCarViewModel.getDriverSelectedPerson();

        // return for exclude recursion
        if (driverSelected != null && driverSelected.getDriverId() == removeIdDriver) {
            // With both set to remove there is nothing left to clear; this is where the chain ends
            // when calculateAssociatedDriverForCar writes the driver remove entry while the car is
            // already the remove entry.
            if (scDriverCarViewModel.getCarSelectedPerson() != null && scDriverCarViewModel.getCarSelectedPerson().getCarId() == removeIdCar)
                return;

            CarPerson carPerson = scDriverCarViewModel.getCarSelectedPerson();

            final CarPerson carFromRideCreated = getCarFromRoute();
            // A placeholder car has no real id, so the ride's car rebuilt with its stored car id
            // (getCarFromRoute) stands in for the comparison below.
            if (carPerson != null && carPerson.getCarId() == idNotCalculateAssociatedObj)
                carPerson = carFromRideCreated;

            final boolean isExistentCarSelected = carFromRideCreated != null || carPerson != null;
            if (! isExistentCarSelected)
                return;

            // Looks up the ride's driver in the loaded driverList to learn which car that driver
            // is linked to; with an empty list this is null and nothing is cleared.
            final Driver driverFromRideCreatedInDb = getDriverFromRoute();
            if (carPerson != null && driverFromRideCreatedInDb != null && carPerson.getCarId() == driverFromRideCreatedInDb.getCarId()) {
                boolean isAlreadySelectDriverAndCarAndNotChanged = false;
                if (carFromRideCreated != null && carFromRideCreated.getCarId() == carPerson.getCarId()) // check case when user select not changed driver and old car
                    isAlreadySelectDriverAndCarAndNotChanged = true;

                // Example: ride driver 10 is linked to car 20, the ride's car id is 20, and the
                // car is still the placeholder. Picking remove for the driver swaps the
                // placeholder for car 20 and finds that driver 10's car is 20; since the ride's
                // car is also 20, the car becomes the remove entry. If the user had picked car 20
                // while the ride's car was 15, the car pick would be cleared to null instead.
                scDriverCarViewModel.setCarSelected(isAlreadySelectDriverAndCarAndNotChanged ? getObjCarRemoveId() : null);
            }

            return;  // return for exclude recursion
        }

        // A placeholder driver taken from the ride is never used to pull in a car.
        if (driverSelected != null && driverSelected.getDriverId() == idNotCalculateAssociatedObj)
            return; // return for exclude recursion

        // Fills the car only when the field is empty or set to remove, so a car the user picked is
        // not overwritten. Example: picking driver 12, linked to car 30, with no car chosen
        // selects car 30; the car observer then finds a driver already set and does nothing.
        if (driverSelected != null && driverSelected.getDriverId() != removeIdDriver && driverSelected.getCarId() > 0
                && (scDriverCarViewModel.getCarSelectedPerson() == null || scDriverCarViewModel.getCarSelectedPerson().getCarId() == removeIdCar))
            scDriverCarViewModel.setCarSelected(new CarPerson(driverSelected.getCarNumber(), driverSelected.getCarId()));
    }

    /**
     * Linear search of driverList for the ride's driver id; returns the loaded Driver with its
     * linked car, or null if it is absent or the list is not loaded yet.
     */
    private Driver getDriverFromRoute() {
        final long driverId = ride.getRideInfo().getDriverId();
        for (Driver item : driverList)
            if (item.getDriverId() == driverId)
                return item;

        return null;
    }

    /**
     * Unlike getCarFromRideCreatedLocal, this keeps the ride's real car id; only a null car number
     * yields null, so an empty number still produces an object.
     */
    private CarPerson getCarFromRoute() {
        final String carNumber = ride.getRideInfo().getCarNumber();
        if (carNumber == null)
            return null;

        return new CarPerson(carNumber, ride.getRideInfo().getCarId());
    }

    // if user select existent car and exist existent driver, then the associated driver
    // for the existent car not selected
    private void calculateAssociatedDriverForCar() {
        final CarPerson carSelected = scDriverCarViewModel.getCarSelectedPerson();

        // return for exclude recursion
        if (carSelected != null && carSelected.getCarId() == removeIdCar) {
            // Mirror of calculateAssociatedCarForDriver with car and driver swapped; with both on
            // remove there is nothing to clear, which ends the chain started there.
            if (scDriverCarViewModel.getDriverSelectedPerson() != null && scDriverCarViewModel.getDriverSelectedPerson().getDriverId() == removeIdDriver)
                return;

            Driver driverPerson = scDriverCarViewModel.getDriverSelectedPerson();

            final Driver driverFromRideCreated = getDriverFromRoute();
            // A placeholder driver is replaced by the ride's driver as found in driverList, which
            // carries the linked car id needed below.
            if (driverPerson != null && driverPerson.getDriverId() == idNotCalculateAssociatedObj)
                driverPerson = driverFromRideCreated;

            final boolean isExistentDriverSelected = driverFromRideCreated != null || driverPerson != null;
            if (! isExistentDriverSelected)
                return;

            final CarPerson carFromRideCreatedInDb = getCarFromRoute();
            // Example: ride car 20 and ride driver 10 linked to car 20. Removing the car while the
            // driver is still the placeholder turns the driver into the remove entry, because the
            // driver found in the list is the ride's own driver.
            if (carFromRideCreatedInDb != null && driverPerson != null && driverPerson.getCarId() == carFromRideCreatedInDb.getCarId()) {
                boolean isAlreadySelectDriverAndCarAndNotChanged = false;
                if (driverFromRideCreated != null && driverFromRideCreated.getDriverId() == driverPerson.getDriverId()) // check case when user select not changed driver and old car
                    isAlreadySelectDriverAndCarAndNotChanged = true;

                scDriverCarViewModel.setDriverSelected(isAlreadySelectDriverAndCarAndNotChanged ? getObjDriverRemoveId() : null);
            }
        }

        // Unlike the driver-side method there is no return after the block above, but a remove car
        // fails the final condition below, so nothing more happens.
        if (carSelected != null && carSelected.getCarId() == idNotCalculateAssociatedObj)
            return; // return for exclude recursion

        // Fills the driver only when it is empty or remove. Each driver in driverList whose car id
        // matches is set in turn, so with several matches the last one in the list stays selected,
        // and every write fires the driver observer.
        if (carSelected != null && carSelected.getCarId() != removeIdCar &&
                (scDriverCarViewModel.getDriverSelectedPerson() == null || scDriverCarViewModel.getDriverSelectedPerson().getDriverId() == removeIdDriver))
            for (Driver item : driverList)
                if (item.getCarId() == carSelected.getCarId())
                    scDriverCarViewModel.setDriverSelected(item);
    }

    @Override
    public void setScList(List<ShortPerson> scList) {
        this.scList = scList;
    }

    @Override
    public void setDriverList(List<Driver> driverList) {
        // The assignment is passed to HandlerUtils.runOnUiThread rather than done inline as in
        // setScList; setCarList does the same.
        HandlerUtils.runOnUiThread(() -> this.driverList = driverList);
    }

    @Override
    public void setCarList(List<CarPerson> carList) {
        HandlerUtils.runOnUiThread(() -> this.carList = carList);
    }

    private void setTextToTv(TitleDescriptionTextViewULIB tv, iItemToBeFilteredULIB person) {
        // A null pick shows the select text. Every label update re-checks Save, which is how the
        // Save state follows view model writes.
        tv.setDescription(person == null ? getString(R.string.select) : person.nameToShow());

        checkButtonSave();
    }

    //called after select or remove sc in screen
    private void resetAndGetCarDriver(){
        //reset and get data associated with SC
        scDriverCarViewModel.setDriverSelected(null);
        // Driver and car are cleared first because they belong to the previous company. The fields
        // stay disabled for no company, for the remove entry, or for another company when the user
        // lacks a manager role.
        scDriverCarViewModel.setCarSelected(null);

        final ShortPerson personSelected = scDriverCarViewModel.getScSelectedPerson();

        if (personSelected == null || personSelected.getId() == removeIdSc
                || !(isAvailableDriverCar || idSelfSC == personSelected.getId())){
            setCarDriverViewsEnabled(false);
            return;
        }

        setCarDriverViewsEnabled(true);
        // Requests the new company's lists with true as the second argument, as the first load
        // does; setCreatePerson passes false.
        mPresenter.getDriverCarList(scDriverCarViewModel.getScSelectedPerson().getId(), true);
    }

    /**
     * Clickability and alpha change together; the 0.4 value is what openPageSelectDriver and
     * openPageSelectCar treat as disabled.
     */
    private void setCarDriverViewsEnabled(boolean isEnable){
        tvCar.setClickable(isEnable);
        tvDriver.setClickable(isEnable);
        tvDriver.setAlpha(isEnable ? 1f : 0.4f);
        tvCar.setAlpha(isEnable ? 1f : 0.4f);
    }

    //at least one of three fields must be changed ( sc or driver or car )
    private boolean isRequiredDataFilled() {
        final ShortPerson personSelected = scDriverCarViewModel.getScSelectedPerson();

        // Example: ride company 7, driver 10, car 15. Keeping company 7 with the placeholders
        // returns false, picking car 16 makes it true, and picking the remove company also makes
        // it true because its id differs from 7.
        return personSelected != null &&
                (personSelected.getId() != ride.getRideInfo().getShuttleCompanyId() || isDriverChanged() || isCarChanged());
    }

    private boolean isDriverChanged(){
        final Driver driverSelected = scDriverCarViewModel.getDriverSelectedPerson();

        // A placeholder never counts, but the remove entry does because its id differs from the
        // ride's driver id; this is how a driver removal reaches the request.
        return driverSelected != null &&
                driverSelected.getDriverId() != idNotCalculateAssociatedObj &&
                driverSelected.getDriverId() != ride.getRideInfo().getDriverId();
    }

    private boolean isCarChanged(){
        final CarPerson carSelected = scDriverCarViewModel.getCarSelectedPerson();

        // Same rule for the car, compared with the ride's car id rather than its number.
        return carSelected != null &&
                carSelected.getCarId() != idNotCalculateAssociatedObj &&
                carSelected.getCarId() != ride.getRideInfo().getCarId();
    }

    private boolean isScChanged() {
        final ShortPerson personSelected = scDriverCarViewModel.getScSelectedPerson();

        // Used only for the update flag in performChange; isRequiredDataFilled repeats this test
        // inline.
        return personSelected != null && personSelected.getId() != ride.getRideInfo().getShuttleCompanyId();
    }

    private void checkButtonSave() {
        try {
            // If the host is not a ManagerCreateChangeActivity, the cast below throws and is only
            // logged, so the button is left as it was. Each check also hides the host's error
            // message.
            boolean isEnable = getActivity() instanceof ManagerCreateChangeActivity &&
                    isRequiredDataFilled();

            ManagerCreateChangeActivity activity = (ManagerCreateChangeActivity) Objects.requireNonNull(getActivity());
            activity.setEnableBtSave(isEnable);
            activity.hideErrorMessage();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener getSelectScListener() {
        return view -> openPageSelectSC();
    }

    private View.OnClickListener getSelectDriverListener() {
        return view -> openPageSelectDriver();
    }

    private View.OnClickListener getSelectCarListener() {
        return view -> openPageSelectCar();
    }

    private void openPageSelectSC() {
        // Copies scList so the prepended remove entry never enters the stored list; remove is
        // offered only when the ride already has a company.
        final List<iItemToBeFilteredULIB> scArr = new ArrayList<>(scList);
        List<String> operationListForSC = null;

        if (ride.getRideInfo().getShuttleCompanyId() > 0) {
            scArr.add(0, getObjSCRemoveId());

            operationListForSC = Arrays.asList(getResources().getStringArray(R.array.person_remove_arr));
        }

        try {
            Intent screen = FindSelectObjActivity.newIntent(getContext(), scArr, operationListForSC,
                    new FindObjAttr(R.string.select_shuttle_company, R.string.search_shuttle_company, R.string.search_n)
                    , false);
            // Started from the activity, so Android delivers the result to the activity's
            // onActivityResult, not to this fragment.
            Objects.requireNonNull(getActivity()).startActivityForResult(screen, ManagerCreateChangeActivity.REQUEST_CODE_FIND_SELECT);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void openPageSelectDriver() {
        // Alpha doubles as the enabled flag set by setCarDriverViewsEnabled, so 1f must stay the exact
        // enabled value.
        if (tvDriver.getAlpha() != 1f)
            return;

        final List<iItemToBeFilteredULIB> driversArr = new ArrayList<>(driverList);
        List<String> operationListForDriver = null;

        final ShortPerson shuttleCompanySelected = scDriverCarViewModel.getScSelectedPerson();

        // Remove is offered only while the ride's own company is selected and the ride has a
        // driver.
        if (ride.getRideInfo().getDriverId() > 0 &&
                (shuttleCompanySelected != null && shuttleCompanySelected.getId() == ride.getRideInfo().getShuttleCompanyId())) {
            driversArr.add(0, getObjDriverRemoveId());

            operationListForDriver = new ArrayList<>();
            operationListForDriver.add(getString(R.string.remove));
        }

        // For the user's own company, a new-driver entry goes in front. With both extras, the list
        // starts with new driver and then remove, while the operation list reads remove and then
        // new driver.
        if (scDriverCarViewModel.getScSelectedPerson().getId() == idSelfSC) {
            driversArr.add(0, new Driver(addDriver, getString(R.string.new_driver_small), null));

            if (operationListForDriver == null)
                operationListForDriver = new ArrayList<>();

            operationListForDriver.add(getString(R.string.new_driver_small));
        }

        try {
            Intent screen = FindSelectObjActivity.newIntent(
                    getContext(), driversArr, operationListForDriver,
                    new FindObjAttr(R.string.select_driver, R.string.search_driver, R.string.search_n), false);
            Objects.requireNonNull(getActivity()).startActivityForResult(screen, ManagerCreateChangeActivity.REQUEST_CODE_FIND_SELECT);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove entry for drivers; performChange turns it into a null driver id.
     */
    private Driver getObjDriverRemoveId() {
        return new Driver(removeIdDriver, getString(R.string.remove), null);
    }

    private void openPageSelectCar() {
        if (tvCar.getAlpha() != 1f)
            return;

        // Same pattern as the driver picker but without a create option; remove depends on the
        // ride having a car number rather than a car id.
        final List<iItemToBeFilteredULIB> carsArr = new ArrayList<>(carList);
        List<String> operationListForCar = null;

        final ShortPerson shuttleCompanySelected = scDriverCarViewModel.getScSelectedPerson();

        if (StringCustomUtils.checkString(ride.getRideInfo().getCarNumber()) &&
                (shuttleCompanySelected != null && shuttleCompanySelected.getId() == ride.getRideInfo().getShuttleCompanyId())) {
            carsArr.add(0, getObjCarRemoveId());

            operationListForCar = new ArrayList<>();
            operationListForCar.add(getString(R.string.remove));
        }

        try {
            Intent screen = FindSelectObjActivity.newIntent(
                    getContext(), carsArr, operationListForCar,
                    new FindObjAttr(R.string.select_vehicle, R.string.search_car_number, R.string.search_n), false);
            Objects.requireNonNull(getActivity()).startActivityForResult(screen, ManagerCreateChangeActivity.REQUEST_CODE_FIND_SELECT);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private CarPerson getObjCarRemoveId() {
        return new CarPerson(getString(R.string.remove), removeIdCar);
    }

    /**
     * Remove entry for companies; selecting it makes performChange send a
     * RemoveShuttleCompanyChange.
     */
    private ShortPerson getObjSCRemoveId() {
        return new ShortPerson(getString(R.string.remove), removeIdSc);
    }

    @Override
    public void showSuccessMessage() {
        // Forwards to the host, as the next two callbacks also do; when the fragment is detached
        // or hosted elsewhere, the exception is logged and nothing is shown.
        try {
            ManagerCreateChangeActivity activity = (ManagerCreateChangeActivity) Objects.requireNonNull(getActivity());
            activity.showSuccessMessage();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponseErrors(List<CompositeServerError> errors) {
        try {
            ManagerCreateChangeActivity activity = (ManagerCreateChangeActivity) Objects.requireNonNull(getActivity());
            activity.handleResponseErrors(errors);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showSuccessMessageWithoutCloseActivity() {
        try {
            ManagerCreateChangeActivity activity = (ManagerCreateChangeActivity) Objects.requireNonNull(getActivity());
            activity.showSuccessMessageWithoutCloseActivity();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finishActivity() {
        // finish is passed through HandlerUtils.runOnUiThread; if the fragment has no activity at
        // that point, the exception is only logged.
        HandlerUtils.runOnUiThread(() -> {
            try {
                Objects.requireNonNull(getActivity()).finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void setSelectedPerson(iItemToBeFilteredULIB person) {
        // Dispatches on the runtime type of the pick. The driver and car branches return early
        // because their Save re-check happens elsewhere: setSelectedDriver calls it itself, and a
        // car write reaches it through the car observer.
        if (person instanceof Driver) {
            setSelectedDriver((Driver) person);
            return;

        } else if (person instanceof CarPerson) {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_SELECT_CAR);
            // Cars are accepted without checking carList, unlike companies and drivers.
            scDriverCarViewModel.setCarSelected((CarPerson) person);
            return;

        } else {
            // Anything that is neither a Driver nor a CarPerson is cast to ShortPerson, so any
            // other type would throw here.
            final ShortPerson shortPerson = (ShortPerson) person;

            // Membership uses List.contains and so ShortPerson.equals; a company not in the loaded
            // list is ignored.
            if (scList.contains(person) || shortPerson.getId() == removeIdSc) {
                AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_SELECT_SHUTTLE_COMPANY);
                scDriverCarViewModel.setScSelected(shortPerson);
                // resetAndGetCarDriver clears driver and car first. Re-picking the ride's own
                // company then restores the ride's placeholders, so the original driver and car
                // show again without counting as changes.
                resetAndGetCarDriver();

                if (shortPerson.getId() == ride.getRideInfo().getShuttleCompanyId()) { // if remaining selected initial SC
                    scDriverCarViewModel.setDriverSelected(getDriverFromRideCreatedLocal());
                    scDriverCarViewModel.setCarSelected(getCarFromRideCreatedLocal());
                }
            }
        }

        checkButtonSave();
    }

    @Override
    public void setCreatePerson(ShortPerson shortPerson) {
        // The newly created driver is selected by id and name at once, and then the lists for the
        // current company are requested again with false as the second argument.
        scDriverCarViewModel.setDriverSelected(new Driver(shortPerson.getId(), shortPerson.getName(), null));
        mPresenter.getDriverCarList(scDriverCarViewModel.getScSelectedPerson().getId(), false);
    }

    private void setSelectedDriver(Driver driver) {
        // The new-driver entry is an action, not a selection: it opens the create screen and
        // leaves the current driver untouched.
        if (driver.getDriverId() == addDriver) {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_CREATE_NEW_DRIVER);
            openPageCreateDriver();
            return;
        }

        // A driver not found in driverList by equals is ignored, unless it is the remove entry.
        if (driverList.contains(driver) || driver.getDriverId() == removeIdDriver) {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_SELECT_DRIVER);
            scDriverCarViewModel.setDriverSelected(driver);
        }

        checkButtonSave();
    }

    @Override
    public void performChange(BaseCreateChange bc) {
        // The reason text goes into the shared base request before either branch wraps it.
        bc.setComment(etReasonOfChange.getText());

        // Choosing the remove company overrides any driver and car edits; only the ride's original
        // company id and the route id are sent.
        if (scDriverCarViewModel.getScSelectedPerson().getId() == removeIdSc) {
            final RemoveShuttleCompanyChange rsc = new RemoveShuttleCompanyChange(bc, ride.getRideInfo().getShuttleCompanyId());

            mPresenter.removeShuttleCompany(ride.getRouteId(), rsc);
            return;
        }

        final ShuttleCompanyChange sc = new ShuttleCompanyChange(bc, scDriverCarViewModel.getScSelectedPerson().getId());

        // Each part carries its own update flag, so the request marks which parts changed.
        // Example: driver set to remove and car placeholder kept gives updateDriver true with a
        // null driver id, and updateCar false.
        sc.setUpdateShuttleCompany(isScChanged());
        sc.setUpdateDriver(isDriverChanged());
        if (isDriverChanged())
            sc.setDriverId(scDriverCarViewModel.getDriverSelectedPerson().getDriverId() == removeIdDriver ?
                    null : scDriverCarViewModel.getDriverSelectedPerson().getDriverId());

        sc.setUpdateCar(isCarChanged());
        if (isCarChanged())
            sc.setCarId(scDriverCarViewModel.getCarSelectedPerson().getCarId() == removeIdCar ?
                    null : scDriverCarViewModel.getCarSelectedPerson().getCarId());

        mPresenter.changeShuttleCompany(ride.getRouteId(), sc);
    }

    private void openPageCreateDriver() {
        try {
            // The new driver is created under the currently selected company; the result returns
            // to the activity with REQUEST_CODE_CREATE_PERSON.
            final Intent screen = CreatePersonActivity.newIntent(getContext(), Common.CreatePersonTypes.Driver, scDriverCarViewModel.getScSelectedPerson().getId());
            Objects.requireNonNull(getActivity()).startActivityForResult(screen, ManagerCreateChangeActivity.REQUEST_CODE_CREATE_PERSON);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }
}
