/*
 * Collects the inputs for a ride search: a destination base, a source (a picked place or the
 * device's current location), a direction, a date, an optional time and a distance radius. Then it
 * opens the results screen with a RequestSearchRideListArmy. The presenter loads the department
 * list into initDepartmentList. Place, time and base pickers are started from the host activity,
 * and the fragment observes the activity-scoped view model's place, time and department values,
 * handling them in setSelectedPlace, setSelectedTime and setSelectedDepartment. The search button
 * stays disabled until a department is set. The order of the two location views inside switchLay
 * is the state that encodes ride direction.
 */
package com.selnenix.shiftapp.view.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.example.shiftuilib.custom_view_lib.TitleDescriptionTextViewULIB;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.location.LocationServiceLastLocation;
import com.selnenix.shiftapp.model.request.army.RequestSearchRideListArmy;
import com.selnenix.shiftapp.model.request.army.SourceStationCoords;
import com.selnenix.shiftapp.model.response.ride_info.Department;
import com.selnenix.shiftapp.notify.impl.SelectedDateEventService;
import com.selnenix.shiftapp.presenter.SearchArmyPassengerPresenter;
import com.selnenix.shiftapp.utils.DateTimeUtils;
import com.selnenix.shiftapp.view.activities.PickTimeAllDayActivity;
import com.selnenix.shiftapp.view.activities.SearchRideArmyResultActivity;
import com.selnenix.shiftapp.view.activities.SelectBaseActivity;
import com.selnenix.shiftapp.view.activities.view_model.HomeActivityViewModel;
import com.selnenix.shiftapp.view.custom_view.CalendarDialog;
import com.selnenix.shiftapp.view.mvpview.iSearchArmyPassengerMvpView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SearchArmyPassengerFragment extends BaseFragment<SearchArmyPassengerPresenter>
        implements iSearchArmyPassengerMvpView {

    private TitleDescriptionTextViewULIB tvSelectBase;
    private TitleDescriptionTextViewULIB tdvDate;
    private TextView tvDistanceValue;

    /**
     * Null means no time chosen, which setSelectedTime shows as all day.
     */
    private Date selectedTime;
    private Date selectedDateCalendar;

    private Button bnConfirm;
    private Button btCalendar;
    /**
     * Stays null until the department observer fires; checkConfirmButton keeps the search button
     * disabled while it is null, because getSourceStationCoords dereferences it.
     */
    private Department selectedDepartment = null;
    /**
     * Null until the presenter delivers departments; opening the base picker before then throws
     * inside new ArrayList<>(null), which the click handler catches, so nothing opens.
     */
    private List<Department> listDepartments;
    /**
     * Null means search from the device's last known location rather than an address.
     */
    private Place selectedPlace;
    private HomeActivityViewModel viewModel;

    private Dialog calendarDialog;
    private IndicatorSeekBar distanceSeekBar;
    private LinearLayout switchLay;
    private TitleDescriptionTextViewULIB tdvTime;
    private TitleDescriptionTextViewULIB tdvUserPick;

    public SearchArmyPassengerFragment() {
    }

    public static SearchArmyPassengerFragment newInstance() {
        return new SearchArmyPassengerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created and attached by BaseFragment.onCreate, so mPresenter is ready
        // when onCreateView calls getDepartments.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_army_passenger, container, false);

        smallHeader(view.findViewById(R.id.l_main_header), view.findViewById(R.id.l_header));

        // Scoped to the activity, so values posted there reach this fragment. The observers below
        // live as long as this view.
        viewModel = ViewModelProviders.of(getActivity()).get(HomeActivityViewModel.class);

        tvSelectBase = view.findViewById(R.id.tv_search_base_army);
        tdvDate = view.findViewById(R.id.tvd_date_search_army);
        btCalendar = view.findViewById(R.id.bt_calendar_date_search_army);
        tdvUserPick = view.findViewById(R.id.tvd_location_pick_search_army);
        switchLay = view.findViewById(R.id.switch_lay_search_army);
        tdvTime = view.findViewById(R.id.tvd_time_search_army);
        distanceSeekBar = view.findViewById(R.id.distance_limits_seekbar_search_army);
        tvDistanceValue = view.findViewById(R.id.tv_value_distance_search_army);

        distanceSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                tvDistanceValue.setText(getSeekBarValue(seekParams.progress));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_DISTANCE_CHANGE);
                tvDistanceValue.setText(getSeekBarValue(seekBar.getProgress()));
            }
        });
        // Sets the label for progress 20 before the user touches the bar, giving 20 km.
        tvDistanceValue.setText(getSeekBarValue(20));

        tdvUserPick.setOnClick(view1 -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_SELECT_SOURCE);
            setAutocompleteAddress();
        });

        tdvUserPick.setOnClickListenerDrawableEnd(view1 -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_CHOOSE_CURRENT_LOCATION);

            // Tapping the end icon returns the source to current location; the search then takes
            // the last-location branch.
            selectedPlace = null;
            tdvUserPick.setDescription(getString(R.string.my_current_location));
            tdvUserPick.setDrawableEnd(null);
        });

        // Each place value posted to the view model updates selectedPlace and the source row while
        // this view exists.
        viewModel.getPlaceArmySearch().observe(getViewLifecycleOwner(), this::setSelectedPlace);

        tdvTime.setOnClick(view1 -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_CLICK_ON_ARRIVAL_TIME);

            try {
                // Started from the activity, so the result arrives in the activity's
                // onActivityResult, not this fragment's.
                Objects.requireNonNull(getActivity()).startActivityForResult(PickTimeAllDayActivity.newIntent(getContext(), selectedTime, tdvTime.getTitle()), PickTimeAllDayActivity.REQUEST_CODE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });

        tdvTime.setOnClickListenerDrawableEnd(view1 -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_CLICK_ON_ARRIVAL_TIME);

            try {
                Objects.requireNonNull(getActivity()).startActivityForResult(PickTimeAllDayActivity.newIntent(getContext(), selectedTime, tdvTime.getTitle()), PickTimeAllDayActivity.REQUEST_CODE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });

        viewModel.getTimeArmySearch().observe(getViewLifecycleOwner(), this::setSelectedTime);
        bnConfirm = view.findViewById(R.id.button_search_army);
        bnConfirm.setOnClickListener(v -> getRequestForSearch());

        tvSelectBase.setOnClick(view1 -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_SELECT_DESTINATION);
            try {
                // Copies the list so the picker gets its own ArrayList; a null list throws here
                // and is caught, so the picker does not start.
                Objects.requireNonNull(getActivity()).startActivityForResult(SelectBaseActivity.newIntent(getContext(), new ArrayList<>(listDepartments)), SelectBaseActivity.REQUEST_CODE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });

        tvSelectBase.setOnClickListenerDrawableEnd(view1 -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_SELECT_DESTINATION);
            try {
                Objects.requireNonNull(getActivity()).startActivityForResult(SelectBaseActivity.newIntent(getContext(), new ArrayList<>(listDepartments)), SelectBaseActivity.REQUEST_CODE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });

        viewModel.getSelectedDepartmentArmySearch().observe(getViewLifecycleOwner(), this::setSelectedDepartment);

        view.findViewById(R.id.iv_switch_fields_army_search).setOnClickListener(v -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_CHANGE_DIRECTION);
            switchViewsMap();
        });

        // Asynchronous load; its result arrives through initDepartmentList.
        mPresenter.getDepartments();

        // Sets the default date to today, so selectedDateCalendar is never null when a search
        // runs.
        initCalendar();

        // Disables the search button on a fresh view because no department has been chosen yet.
        checkConfirmButton();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_OPEN_SEARCH);
        // Re-applies the enabled state when the screen returns, after the button already exists.
        checkConfirmButton();
    }

    private void checkConfirmButton() {
        // Guards calls made before onCreateView has found the button.
        if (bnConfirm == null) {
            return;
        }

        bnConfirm.setEnabled(selectedDepartment != null);
    }


    @Override
    public void initDepartmentList(List<Department> listDepartments) {
        try {
            // Copies the incoming list so later changes by the caller do not affect it; a null
            // argument throws here and is caught, keeping the previous list.
            this.listDepartments = new ArrayList<>(listDepartments);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void goToSearchResult(RequestSearchRideListArmy request) {
        try {
            Objects.requireNonNull(getActivity()).startActivity(SearchRideArmyResultActivity.newIntent(getContext(), request));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void getRequestForSearch() {
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_CLICK_ON_SEARCH);

        getSourceStationCoords();
    }

    private void getSourceStationCoords() {
        // Direction comes from view order: the user's location first in switchLay means Forward,
        // otherwise Back. switchViewsMap changes this order.
        final Common.RideDirection direction = (switchLay.indexOfChild(tdvUserPick) == 0 ? Common.RideDirection.Forward : Common.RideDirection.Back);
        final long departmentId = selectedDepartment.getDepartmentId();
        final Date leavingDate = selectedDateCalendar;
        final Date leavingTime = selectedTime;
        // The distance the seek bar shows, its progress rounded to an even number of km.
        final int searchDistance = Math.round((float) distanceSeekBar.getProgress() / 2) * 2;
        final RequestSearchRideListArmy request = new RequestSearchRideListArmy(departmentId, direction, leavingDate, leavingTime, searchDistance);

        try {
            if (selectedPlace == null) {
                // Coordinates start at (0, 0) and stay there if no last location is available; the
                // search still opens in that case.
                request.setSourceStationCoords(new SourceStationCoords(0, 0));
                // The result screen opens from the callback, only after the location lookup
                // answers.
                LocationServiceLastLocation.getInstance().getUserLastLocationOnce(Objects.requireNonNull(getActivity()), location -> {
                    if (location != null) {
                        final double sourceLat = location.getLatitude();
                        final double sourceLng = location.getLongitude();

                        request.setSourceStationCoords(new SourceStationCoords(sourceLat, sourceLng));
                    }

                    goToSearchResult(request);
                });
            } else {
                // A place without coordinates makes requireNonNull throw; the catch then clears
                // the place and re-runs the search, which takes the current-location branch.
                final double sourceLat = Objects.requireNonNull(selectedPlace.getLatLng()).latitude;
                final double sourceLng = selectedPlace.getLatLng().longitude;

                request.setSourceStationCoords(new SourceStationCoords(sourceLat, sourceLng));
                goToSearchResult(request);
            }
        } catch (NullPointerException e) {
            selectedPlace = null;
            // Goes back through getRequestForSearch, so the search-click analytics event is sent
            // again and the request is rebuilt from scratch.
            getRequestForSearch();
        }
    }

    private void switchViewsMap() {
        int index = switchLay.indexOfChild(tdvUserPick);

        switchLay.removeView(tdvUserPick);
        switchLay.removeView(tvSelectBase);

        // Index 0 means the user's location was on top: it moves below the base and the time
        // becomes a leaving time. Otherwise it moves back on top and the time becomes an arrival
        // time.
        if (index == 0) {
            switchLay.addView(tvSelectBase, 0);
            switchLay.addView(tdvUserPick);

            slideUp(tvSelectBase);
            slideDown(tdvUserPick);

            tdvTime.setTitle(getString(R.string.leave_at));
        } else {
            switchLay.addView(tvSelectBase);
            switchLay.addView(tdvUserPick, 0);

            slideUp(tdvUserPick);
            slideDown(tvSelectBase);

            tdvTime.setTitle(getString(R.string.arrive_at));
        }
    }

    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        // Starts the view one height below its place and animates it up to its final spot;
        // fillAfter keeps the final offset of 0.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                view.getHeight(),
                0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    public void slideDown(View view) {
        // Mirror of slideUp: the view starts one height above its place and moves down into it.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                -view.getHeight(),
                0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    private void initCalendar() {
        // Resets the shared selected date to now each time the view is built.
        SelectedDateEventService.getInstance().selectedDate = new Date();

        CalendarDialog calendarDialogLib = new CalendarDialog();
        // The callback reads the calendarDialog field when a date is picked, after the assignment
        // below, so dismiss targets the dialog built here.
        calendarDialogLib.initCalendarDialogData(getContext(), date -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_SELECT_PERIOD);
            updateStartEndPeriodText(date);
            calendarDialog.dismiss();
        });
        calendarDialog = calendarDialogLib.getCalendarDialog();

        tdvDate.setOnClick(v -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_CLICK_ON_PERIOD);
            calendarDialog.show();
        });

        updateStartEndPeriodText(new Date());
    }

    private void updateStartEndPeriodText(Date date) {
        selectedDateCalendar = date;

        // Today shows as a word, any other date in the regular date format; the calendar button
        // always shows the day of the month.
        if (DateTimeUtils.isToday(selectedDateCalendar)) {
            tdvDate.setDescription(btCalendar.getContext().getString(R.string.today_big));
        } else {
            tdvDate.setDescription(DateTimeUtils.convertDateToFormat(selectedDateCalendar, Common.DateFormatKinds.RegularDate));
        }
        btCalendar.setText(DateTimeUtils.getDayOfMonthFromDate(selectedDateCalendar));
    }

    private String getSeekBarValue(int position) {
        // Rounds progress to the nearest even number: progress 5 gives 2.5, which rounds to 3, so
        // 6 km. The label reads 6 km.
        final int km = Math.round((float) position / 2) * 2;
        return getString(R.string._km, String.valueOf(km));
    }

    public void setSelectedDepartment(Department department) {
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_CHOOSE_BASE);

        selectedDepartment = department;
        // The department must not be null, because getName is called on it.
        tvSelectBase.setDescription(department.getName());

        checkConfirmButton();
    }

    public void setSelectedTime(Date date) {
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_SELECT_ARRIVAL_TIME);

        try {
            selectedTime = date;

            // A null date clears the time and the row shows all day.
            if (date != null) {
                tdvTime.setDescription(DateTimeUtils.getHourAndMinuteFromDate(date));
            } else {
                tdvTime.setDescription(getString(R.string.all_day));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setSelectedPlace(Place place) {
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_SEARCH_ADDRESS);

        selectedPlace = place;
        // No place shows current location with a transparent end drawable; a place shows its
        // address and a GPS icon whose click returns to current location.
        if (selectedPlace == null) {
            tdvUserPick.setDescription(tvDistanceValue.getContext().getString(R.string.my_current_location));
            tdvUserPick.setDrawableEnd(R.drawable.background_transparent);
        } else {
            tdvUserPick.setDescription(selectedPlace.getAddress());
            tdvUserPick.setDrawableEnd(R.drawable.ic_gps_location);
        }
    }

    private void setAutocompleteAddress() {
        if (!Places.isInitialized()) {
            // Places is initialized on first use, with the application context and the API key
            // from resources.
            Places.initialize(tvDistanceValue.getContext().getApplicationContext(), getString(R.string.google_api_key));
        }

        // LAT_LNG supplies the search coordinates and ADDRESS the row description.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields)
                .build(tvDistanceValue.getContext().getApplicationContext());
        // Started from the activity with request code 1, so the chosen place arrives in the
        // activity's onActivityResult; it reaches setSelectedPlace when posted to the view model.
        Objects.requireNonNull(getActivity()).startActivityForResult(intent, 1);
    }
}
