/*
 * Shows the shuttle details of a ride as a pull-to-refresh list, using the participants layout and
 * the activity-scoped RideDetailsViewModel. Each non-null ride-details emission replaces the
 * RecyclerView adapter with a new ShuttleAdapter, and a pull asks the host RideDetailsActivity to
 * reload.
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
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.ride.details.adapter.common.ShuttleAdapter;
import com.selnenix.shiftapp.presenter.PassengerIDFParticipantsPresenter;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iPassengerIDFParticipantsMvpView;

import java.util.Objects;

public class ShuttleFragment extends BaseFragment<PassengerIDFParticipantsPresenter> implements iPassengerIDFParticipantsMvpView {
    private RideDetailsViewModel viewModel;

    private RecyclerView rvShuttle;
    private SwipeRefreshLayout sr_update_ride_details;

    /**
     * Stores the ride as a Serializable under the "RIDE" key, the same key the other ride-detail
     * tabs use.
     */
    public static ShuttleFragment newInstance(iBaseRide ride) {
        ShuttleFragment fragment = new ShuttleFragment();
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
        // Taken from the activity's provider, so this tab sees the same ride details that the
        // activity and its other tabs see.
        viewModel = ViewModelProviders.of(getActivity()).get(RideDetailsViewModel.class);
        rvShuttle = view.findViewById(R.id.list_participants_details);

        // The view is the lifecycle owner. Null ride details are skipped.
        viewModel.getRideDetailsObservable().observe(getViewLifecycleOwner(), rideDetails -> {
            if (rideDetails != null)
                setParticipants(rideDetails);
        });

        sr_update_ride_details = view.findViewById(R.id.sr_update_ride_details);
        // A pull delegates to the activity with this layout; this class itself never stops the
        // spinner.
        sr_update_ride_details.setOnRefreshListener(() -> updateRideDetails());

        return view;
    }

    /**
     * A new adapter is built for every emission, so the list is rebuilt rather than updated in
     * place; LiveData delivers these emissions on the main thread.
     */
    public void setParticipants(RideDetails rideDetails) {
        ShuttleAdapter adapter = new ShuttleAdapter(rideDetails, getContext());
        rvShuttle.setAdapter(adapter);
    }

    /**
     * Throws a NullPointerException when the fragment is detached, and a ClassCastException if the
     * host is not a RideDetailsActivity.
     */
    private void updateRideDetails() {
        ((RideDetailsActivity) Objects.requireNonNull(getActivity())).getRideDetailsWithSwipeRefreshLayout(sr_update_ride_details);
    }

}
