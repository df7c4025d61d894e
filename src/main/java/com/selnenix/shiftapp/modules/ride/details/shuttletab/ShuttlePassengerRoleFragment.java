/*
 * Shows a ride's shuttle details to a user in the passenger role, as a pull-to-refresh list fed by
 * the activity-scoped RideDetailsViewModel. Each non-null emission is checked against the "RIDE"
 * argument. When that argument is a SearchRideArmy, the shuttle company contacts are cleared
 * before a new ShuttleForPassengerRoleAdapter replaces the list. A pull asks the host
 * RideDetailsActivity to reload.
 */
package com.selnenix.shiftapp.modules.ride.details.shuttletab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.model.entities.iBaseRide;
import com.selnenix.shiftapp.model.request.army.SearchRideArmy;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.ride.details.adapter.common.ShuttleForPassengerRoleAdapter;
import com.selnenix.shiftapp.presenter.PassengerIDFParticipantsPresenter;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iPassengerIDFParticipantsMvpView;

import java.util.Objects;

public class ShuttlePassengerRoleFragment extends BaseFragment<PassengerIDFParticipantsPresenter> implements iPassengerIDFParticipantsMvpView {
    private RideDetailsViewModel viewModel;

    private RecyclerView rvShuttle;
    private SwipeRefreshLayout sr_update_ride_details;

    /**
     * The ride is kept as a Serializable so that the observer can test its type on each emission.
     */
    public static ShuttlePassengerRoleFragment newInstance(iBaseRide ride) {
        ShuttlePassengerRoleFragment fragment = new ShuttlePassengerRoleFragment();
        Bundle args = new Bundle();
        args.putSerializable("RIDE", ride);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_participants, container, false);
        // Scoped to the activity, so the ride details object seen here is shared with the host and
        // the other tabs.
        viewModel = ViewModelProviders.of(getActivity()).get(RideDetailsViewModel.class);
        rvShuttle = view.findViewById(R.id.list_participants_details);

        // Tied to the view lifecycle, so a recreated view registers a fresh observer and the old
        // one stops firing.
        viewModel.getRideDetailsObservable().observe(getViewLifecycleOwner(), rideDetails -> {
            if (rideDetails != null) {
                // The contacts are cleared on the emitted object itself, which is the same
                // instance other observers of this LiveData receive; requireNonNull throws if the
                // fragment was made without arguments.
                if (Objects.requireNonNull(this.getArguments()).getSerializable("RIDE") instanceof SearchRideArmy) // for an army ride, the shuttle company contacts are not shown
                    rideDetails.setShuttleCompanyContacts(null);
                setParticipants(rideDetails);
            }
        });

        sr_update_ride_details = view.findViewById(R.id.sr_update_ride_details);
        // A pull delegates to the activity with this layout; nothing in this class stops the
        // spinner.
        sr_update_ride_details.setOnRefreshListener(() -> updateRideDetails());
        return view;
    }

    /**
     * Rebuilds the adapter from scratch for every emission.
     */
    public void setParticipants(RideDetails rideDetails) {
        ShuttleForPassengerRoleAdapter adapter = new ShuttleForPassengerRoleAdapter(rideDetails, getContext());
        rvShuttle.setAdapter(adapter);
    }

    /**
     * Throws if the fragment is detached or the host is not a RideDetailsActivity.
     */
    private void updateRideDetails() {
        ((RideDetailsActivity) Objects.requireNonNull(getActivity())).getRideDetailsWithSwipeRefreshLayout(sr_update_ride_details);
    }

}
