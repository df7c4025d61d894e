/*
 * Builds one week of dates when created, shows them in a horizontal day strip, and lists the
 * chosen day's rides below it. onCreate fills weekDates and selectedPosition before onCreateView
 * reads them to build the strip. Both onResume and a tap on another day call loadRides, which asks
 * the backend for the rides of weekDates.get(selectedPosition) and fills RidesAdapter on the main
 * thread. CompositeDisposable holds only the latest request, because each load clears it first and
 * onDestroyView clears it too.
 */
package com.selnenix.shiftapp.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.header_calendar.CalendarAdapter;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.utils.DateTimeUtils;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import hirondelle.date4j.DateTime;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Home tab: a strip with the days of the current week picks the day, and that day's rides are
 * listed. A tap on a ride opens its details. The rides are loaded again every time the tab is
 * shown.
 */
public class RidesFragment extends BaseFragment<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Holds only the ride request in flight; loadRides clears it before adding a new one.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Midnight of each day in the strip, Sunday first.
     */
    private final List<Date> weekDates = new ArrayList<>();
    /**
     * Index into weekDates, 0 for Sunday to 6 for Saturday, shared by the strip, the date label
     * and loadRides.
     */
    private int selectedPosition;

    private CalendarAdapter calendarAdapter;
    private RidesAdapter ridesAdapter;
    private TextView tvDate;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeek();
    }

    /**
     * The week of today, starting on Sunday, with today chosen.
     */
    private void initWeek() {
        // Calendar.SUNDAY is 1, so a Wednesday (DAY_OF_WEEK 4) gives an offset of 3, and going
        // back 3 days lands on that week's Sunday midnight.
        Date today = DateTimeUtils.getTodayMidnight();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int todayOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        calendar.add(Calendar.DAY_OF_MONTH, -todayOffset);
        // Cleared so the list never holds more than the seven days added below.
        weekDates.clear();
        for (int i = 0; i < 7; i++) {
            weekDates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        selectedPosition = todayOffset;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rides, container, false);
        tvDate = view.findViewById(R.id.tv_date_rides);
        tvEmpty = view.findViewById(R.id.tv_empty_rides);

        // The strip gets only the day-of-month numbers, such as 28, 29, 30, 1 across a month end;
        // the full dates stay in weekDates.
        List<Integer> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (Date date : weekDates) {
            calendar.setTime(date);
            days.add(calendar.get(Calendar.DAY_OF_MONTH));
        }
        calendarAdapter = new CalendarAdapter(getContext(), (day, position) -> onDayClick(position));
        calendarAdapter.setDays(days);
        // indexOf relies on Date.equals, so it finds today only while today's midnight still falls
        // inside the week built in onCreate; otherwise it gives -1.
        calendarAdapter.setCurrentDayPosition(weekDates.indexOf(DateTimeUtils.getTodayMidnight()));
        calendarAdapter.setChooseDayPosition(selectedPosition);
        RecyclerView rvWeek = view.findViewById(R.id.rv_week_rides);
        rvWeek.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvWeek.setAdapter(calendarAdapter);

        ridesAdapter = new RidesAdapter();
        RecyclerView rvRides = view.findViewById(R.id.rv_rides);
        rvRides.setAdapter(ridesAdapter);
        showSelectedDate();
        return view;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so rides changed on the details screen show up on return.
        super.onResume();
        loadRides();
    }

    private void onDayClick(int position) {
        // A tap on the day already chosen is ignored: no analytics event and no new request.
        if (position == selectedPosition) return;
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_OPEN_CALENDAR);
        selectedPosition = position;
        calendarAdapter.setChooseDayPosition(position);
        calendarAdapter.notifyDataSetChanged();
        showSelectedDate();
        loadRides();
    }

    private void showSelectedDate() {
        // Formats the chosen midnight as the full weekday, day, month name and year in the device
        // locale.
        tvDate.setText(new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()).format(weekDates.get(selectedPosition)));
    }

    private void loadRides() {
        Date date = weekDates.get(selectedPosition);
        // Disposes the previous request, so a slower answer for an earlier day is not delivered.
        disposables.clear();
        setProgressVisibility(true);
        // The second argument passed to getRides is null here.
        disposables.add(ShiftApplication.get(getContext()).getBackendManager().getRides(date, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    setProgressVisibility(false);
                    // An answer for a day no longer chosen is dropped.
                    if (date != weekDates.get(selectedPosition)) return;
                    ridesAdapter.setRides(response.getRides());
                    tvEmpty.setVisibility(response.getRides().isEmpty() ? View.VISIBLE : View.GONE);
                }, error -> {
                    setProgressVisibility(false);
                    showErrorHttp(error);
                }));
    }

    private void openRide(Ride ride) {
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CLICKED);
        startActivity(RideDetailsActivity.newIntent(getContext(), ride));
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending request so its callback does not touch views that are released.
        disposables.clear();
        setProgressVisibility(false);
        super.onDestroyView();
    }

    private static String formatTime(DateTime time) {
        // A missing time prints as an empty string rather than failing.
        return time != null ? time.format("hh:mm") : "";
    }

    private class RidesAdapter extends RecyclerView.Adapter<RidesAdapter.ViewHolder> {

        private final List<Ride> rides = new ArrayList<>();

        /**
         * Replaces the whole list and redraws every row.
         */
        void setRides(List<Ride> newRides) {
            rides.clear();
            rides.addAll(newRides);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ride, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Ride ride = rides.get(position);
            holder.tvName.setText(ride.getName());
            holder.tvTime.setText(getString(R.string.rides_time, formatTime(ride.getStartTime()), formatTime(ride.getEndTime())));
            // The listener is set on each bind so a recycled row opens the ride it now shows.
            holder.itemView.setOnClickListener(v -> openRide(ride));
        }

        @Override
        public int getItemCount() {
            return rides.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;
            final TextView tvTime;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name_item_ride);
                tvTime = itemView.findViewById(R.id.tv_time_item_ride);
            }
        }
    }
}
