/*
 * Shows a ride's participants for the non-passenger roles and rebuilds the list whenever the
 * activity-scoped RideDetailsViewModel publishes new details. The ride from the arguments sets the
 * today and cancelled flags given to ParticipantsAdapter, together with this fragment's
 * ParticipantsPresenter, which marks passengers. The onPassengerMarked callback asks
 * RideDetailsActivity to reload, and the reloaded details come back to setParticipants through the
 * same observer.
 */
package com.selnenix.shiftapp.modules.ride.details.paticipantstab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.ride.details.adapter.common.ParticipantsAdapter;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.presenter.ParticipantsPresenter;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iParticipantsMvpView;

import hirondelle.date4j.DateTime;

import java.util.Objects;
import java.util.TimeZone;

/**
 * Participants tab for every role but the passenger: stations, passengers and the destination of
 * the ride. On a ride of today that is not cancelled, passengers can be marked picked up or not.
 */
public class ParticipantFragment extends BaseFragment<ParticipantsPresenter> implements iParticipantsMvpView {

    private RecyclerView rvParticipants;
    private SwipeRefreshLayout sr_update_ride_details;
    private Ride ride;

    /**
     * The ride is stored under "RIDE".
     */
    public static ParticipantFragment newInstance(Ride ride) {
        ParticipantFragment fragment = new ParticipantFragment();
        Bundle args = new Bundle();
        args.putSerializable("RIDE", ride);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participants, container, false);
        // The arguments must hold the ride stored by newInstance; requireNonNull fails at once if
        // they are missing.
        ride = (Ride) Objects.requireNonNull(getArguments()).getSerializable("RIDE");
        rvParticipants = view.findViewById(R.id.list_participants_details);

        sr_update_ride_details = view.findViewById(R.id.sr_update_ride_details);
        // Pull to refresh is delegated to the host activity, which is handed the refresh layout.
        // The cast requires this fragment to be hosted by RideDetailsActivity.
        sr_update_ride_details.setOnRefreshListener(() ->
                ((RideDetailsActivity) Objects.requireNonNull(getActivity())).getRideDetailsWithSwipeRefreshLayout(sr_update_ride_details));

        // The ViewModel is scoped to the activity, so this tab sees the same details as the
        // activity's other tabs. Observing with the view lifecycle stops updates once the view is
        // destroyed, and null values are skipped.
        RideDetailsViewModel viewModel = ViewModelProviders.of(getActivity()).get(RideDetailsViewModel.class);
        viewModel.getRideDetailsObservable().observe(getViewLifecycleOwner(), rideDetails -> {
            if (rideDetails != null)
                setParticipants(rideDetails);
        });
        return view;
    }

    public void setParticipants(RideDetails rideDetails) {
        // A ride counts as cancelled when its status text equals the status_cancelled string,
        // ignoring case.
        boolean isCancelled = ride.getStatus(getContext()).equalsIgnoreCase(getString(R.string.status_cancelled));
        // A new adapter is created on every update, so the whole list is rebuilt. The arrow
        // listener only scrolls to the tapped row.
        rvParticipants.setAdapter(new ParticipantsAdapter(rideDetails, mPresenter, ride.getRideId(), isActiveToday(), isCancelled,
                (item, position) -> rvParticipants.scrollToPosition(position)));
    }

    /**
     * True when the ride starts today (device time zone).
     */
    private boolean isActiveToday() {
        DateTime startTime = ride.getStartTime();
        // A ride with no start time never counts as today. isSameDayAs compares only the date part
        // with today in the device time zone, so the time of day does not matter.
        return startTime != null && startTime.isSameDayAs(DateTime.today(TimeZone.getDefault()));
    }

    /**
     * Reloads the ride details through the activity; the observer then rebuilds the list with the
     * new picked states.
     */
    @Override
    public void onPassengerMarked() {
        ((RideDetailsActivity) Objects.requireNonNull(getActivity())).getRideDetails();
    }
}
