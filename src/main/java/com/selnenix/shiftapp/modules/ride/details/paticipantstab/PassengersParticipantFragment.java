/*
 * Shows the participants of one ride to a user in the passenger role, as a pull-to-refresh list
 * fed by the activity-scoped RideDetailsViewModel. The ride comes from the fragment arguments set
 * by newInstance, and each ride-details emission is routed by ride type. For a regular ride, an
 * adapter is built with the closest station id already held in the view model, and then the
 * presenter is asked to fetch the closest station. For other rides, the current user's own
 * participant location is looked up first so the adapter can be given a distance. Both adapter
 * builders post their work to the UI thread and then tell the presenter to stop its progress
 * indicator.
 */
package com.selnenix.shiftapp.modules.ride.details.paticipantstab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.maps.model.Distance;
import com.google.maps.model.LatLng;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.location.LocationServiceLastLocation;
import com.selnenix.shiftapp.model.response.ride_details.ClosestStationResponse;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.ride.details.adapter.common.PassengerRoleParticipantsAdapter;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.presenter.PassengerParticipantPresenter;
import com.selnenix.shiftapp.utils.HandlerUtils;
import com.selnenix.shiftapp.utils.MapDetailsUtils;
import com.selnenix.shiftapp.utils.iOnFinishGetLocationListener;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iPassengerParticipantMvpView;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

public class PassengersParticipantFragment extends BaseFragment<PassengerParticipantPresenter> implements iPassengerParticipantMvpView {

    /**
     * Taken from the activity's provider, so this tab shares one instance with its host activity
     * and sibling tabs.
     */
    private RideDetailsViewModel viewModel;

    private SwipeRefreshLayout sr_update_ride_details;
    private RecyclerView rvParticipants;

    /**
     * Read from the "RIDE" argument in onCreateView; it decides which adapter path an emission
     * takes and supplies the ride id, passenger count and status.
     */
    private Ride ride;

    /**
     * Passed unchanged to both adapter constructors.
     */
    private Map<Integer, Integer>walkingDistance;

    /**
     * Stores the ride as a Serializable under "RIDE", the key that onCreateView reads back.
     */
    public static PassengersParticipantFragment newInstance(Ride ride) {
        PassengersParticipantFragment fragment = new PassengersParticipantFragment();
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
        viewModel = ViewModelProviders.of(getActivity()).get(RideDetailsViewModel.class);

        rvParticipants = view.findViewById(R.id.list_participants_details);

        // With no arguments, requireNonNull throws, and the catch asks the activity to load the
        // ride details instead.
        try {
            ride = (Ride) Objects.requireNonNull(this.getArguments()).getSerializable("RIDE");
        } catch (NullPointerException e) {
            e.printStackTrace();
            getRideDetails();
        }
        observeRideDetails();

        sr_update_ride_details = view.findViewById(R.id.sr_update_ride_details);
        // The spinner is handed to the activity on a pull; both adapter builders also switch it
        // off once a list is set.
        sr_update_ride_details.setOnRefreshListener(() -> updateRideDetails());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        observeRideDetails();
    }

    private void observeRideDetails() {
        // The fragment is the lifecycle owner, and its earlier observer is removed first, so one
        // observer is left after every resume. Null emissions are ignored.
        viewModel.getRideDetailsObservable().removeObservers(this);
        viewModel.getRideDetailsObservable().observe(this, rideDetails -> {
            if (rideDetails != null) {
                // A regular ride shows its list at once with the station id already in the view
                // model, then asks the presenter for this ride's closest station.
                if (Objects.requireNonNull(ride).isRegularRide()) {
                    setParticipantsPassengerNotAssignedToRoute(null, rideDetails);
                    mPresenter.getClosestStation(ride.getRideId(), rideDetails, viewModel);
                } else {
                    setParticipants(rideDetails);
                }
            }
        });
    }

    /**
     * Any failure, including a host that is not a RideDetailsActivity, is only printed.
     */
    private void getRideDetails() {
        try {
            ((RideDetailsActivity) Objects.requireNonNull(getActivity())).getRideDetails();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the current user by comparing each participant's item id with the member id stored in
     * SPManager; because the loop never breaks, the last match wins.
     */
    public void setParticipants(RideDetails rideDetails) {
        Participants user = null;
        try {
            for (Participants participant : rideDetails.getParticipants()) {
                if (participant.getItemId() ==
                        SPManager.getInstance(rvParticipants.getContext()).getUserInfo().getMemberInfo().getMemberId())
                    user = participant;
            }

            // If no participant matches, user is null and this line throws, so the catch builds
            // the adapter with no distance; a null anywhere in the SPManager chain ends the same
            // way.
            LatLng centreLatLng = new LatLng(user.getLat(), user.getLng());
            // The adapter is built inside the callback, so the list appears only after
            // MapDetailsUtils reports a distance for the user's coordinates.
            MapDetailsUtils.getDistanceToAddress(rvParticipants.getContext(), centreLatLng, distance -> initAdapterForUsualPassenger(distance, rideDetails));
        } catch (NullPointerException ex) {
            initAdapterForUsualPassenger(null, rideDetails);
        }

    }

    @Override
    public void initAdapterForUsualPassenger(Distance distance, RideDetails rideDetails) {
        // The adapter and the refresh view are changed on the UI thread. The progress call posts
        // its own work there.
        HandlerUtils.runOnUiThread(() -> {
            // The cancelled flag is a case-insensitive match of the ride status against the
            // status_cancelled string, and the last argument scrolls the list to whatever position
            // the adapter reports.
            PassengerRoleParticipantsAdapter adapter = new PassengerRoleParticipantsAdapter(rvParticipants.getContext(), rideDetails, ride.getRideId(), ride.getNumberOfPassengers() > 0,
                    ride.getStatus(rvParticipants.getContext()).equalsIgnoreCase(rvParticipants.getContext().getString(R.string.status_cancelled)), walkingDistance, distance,
                    ((item, position) -> rvParticipants.scrollToPosition(position)));
            rvParticipants.setAdapter(adapter);
            sr_update_ride_details.setRefreshing(false);
        });
        mPresenter.stopProgressVisibility();
    }

    @Override
    public void setParticipantsPassengerNotAssignedToRoute(ClosestStationResponse closestStation, RideDetails rideDetails) {
        HandlerUtils.runOnUiThread(() -> {
            // This adapter gets no context or distance, and it takes the closest station id from
            // the shared view model.
            PassengerRoleParticipantsAdapter adapter = new PassengerRoleParticipantsAdapter(rideDetails, ride.getRideId(), ride.getNumberOfPassengers() > 0,
                    ride.getStatus(rvParticipants.getContext()).equalsIgnoreCase(rvParticipants.getContext().getString(R.string.status_cancelled)), walkingDistance,
                    ((item, position) -> rvParticipants.scrollToPosition(position)), viewModel.getClosestStationId());
            rvParticipants.setAdapter(adapter);
            sr_update_ride_details.setRefreshing(false);
        });
        mPresenter.stopProgressVisibility();
    }

    private void getLastKnownLocation(@Nonnull iOnFinishGetLocationListener listener) {
       LocationServiceLastLocation.getInstance().getUserLastLocationOnce(getActivity(), listener);
    }
    /**
     * Hands the reload and its spinner to the host activity; this throws if the fragment is
     * detached.
     */
    private void updateRideDetails() {
        ((RideDetailsActivity) Objects.requireNonNull(getActivity())).getRideDetailsWithSwipeRefreshLayout(sr_update_ride_details);
    }
}
