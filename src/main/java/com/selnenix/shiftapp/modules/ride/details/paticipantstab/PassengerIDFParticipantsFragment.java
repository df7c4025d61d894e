/*
 * Shows the route stations of an army passenger's searched ride and rebuilds the list each time
 * the activity's RideDetailsViewModel publishes details. The SearchRideArmy in the arguments
 * supplies the station id and distance that PassengerArmyRouteParticipantsAdapter uses to
 * highlight the closest station. After each rebuild the adapter scrolls the list to that station.
 * Refresh is handed to RideDetailsActivity, so the fragment must be hosted by it.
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
import com.selnenix.shiftapp.model.request.army.SearchRideArmy;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.ride.details.adapter.army.PassengerArmyRouteParticipantsAdapter;
import com.selnenix.shiftapp.presenter.PassengerIDFParticipantsPresenter;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iPassengerIDFParticipantsMvpView;

import java.util.Objects;

/**
 * Participants tab of an army passenger who opened a ride found by the search: the route's
 * stations, with the station closest to the searched point highlighted and scrolled to.
 */
public class PassengerIDFParticipantsFragment extends BaseFragment<PassengerIDFParticipantsPresenter> implements iPassengerIDFParticipantsMvpView {

    private RecyclerView rvParticipants;
    private SwipeRefreshLayout sr_update_ride_details;
    /**
     * The search result, not a ride of the rides list; it carries the closest station id and the
     * distance to it.
     */
    private SearchRideArmy ride;

    /**
     * The ride is stored under "RIDE".
     */
    public static PassengerIDFParticipantsFragment newInstance(SearchRideArmy ride) {
        PassengerIDFParticipantsFragment fragment = new PassengerIDFParticipantsFragment();
        Bundle args = new Bundle();
        args.putSerializable("RIDE", ride);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participants, container, false);
        // Requires the argument stored by newInstance.
        ride = (SearchRideArmy) Objects.requireNonNull(getArguments()).getSerializable("RIDE");
        rvParticipants = view.findViewById(R.id.list_participants_details);

        sr_update_ride_details = view.findViewById(R.id.sr_update_ride_details);
        sr_update_ride_details.setOnRefreshListener(() ->
                ((RideDetailsActivity) Objects.requireNonNull(getActivity())).getRideDetailsWithSwipeRefreshLayout(sr_update_ride_details));

        RideDetailsViewModel viewModel = ViewModelProviders.of(getActivity()).get(RideDetailsViewModel.class);
        // The observer follows the view lifecycle and skips null details, so the list is rebuilt
        // only with real data while the view exists.
        viewModel.getRideDetailsObservable().observe(getViewLifecycleOwner(), rideDetails -> {
            if (rideDetails != null)
                setParticipants(rideDetails);
        });
        return view;
    }

    @Override
    public void setParticipants(RideDetails rideDetails) {
        // No presenter is passed, so this list offers no passenger marking. Arrow taps only scroll
        // to the tapped row.
        PassengerArmyRouteParticipantsAdapter adapter = new PassengerArmyRouteParticipantsAdapter(rideDetails, ride.getStationId(),
                ride.getDistanceToStation(), (item, position) -> rvParticipants.scrollToPosition(position));
        rvParticipants.setAdapter(adapter);
        // Called after setAdapter so the adapter is attached when it scrolls. Because each update
        // builds a new adapter, the list returns to the closest station after every refresh.
        adapter.scrollToClosestStation(rvParticipants);
    }
}
