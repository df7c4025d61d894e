package com.selnenix.shiftapp.view.mvpview;

import com.google.maps.model.Distance;
import com.selnenix.shiftapp.model.response.ride_details.ClosestStationResponse;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;

/**
 * Participants tab as a passenger sees it.
 */
public interface iPassengerParticipantMvpView extends iMvpView {

    /**
     * Builds the list with the user's own station and the walking distance to it (may be null).
     */
    void initAdapterForUsualPassenger(Distance distance, RideDetails rideDetails);

    /**
     * Builds the list for a passenger who has no own station on the route.
     */
    void setParticipantsPassengerNotAssignedToRoute(ClosestStationResponse closestStation, RideDetails rideDetails);
}
