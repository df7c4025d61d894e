package com.selnenix.shiftapp.view.mvpview;

import com.selnenix.shiftapp.model.response.ride_details.RideDetails;

/**
 * A ride details tab that lists the ride's participants from the shared ride details.
 */
public interface iPassengerIDFParticipantsMvpView extends iMvpView {

    void setParticipants(RideDetails rideDetails);
}
