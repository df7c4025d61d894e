package com.selnenix.shiftapp.view.mvpview;

import com.selnenix.shiftapp.model.response.ride_details.RideDetails;

/**
 * The ride details screen.
 */
public interface iRideDetailsMvpView extends iMvpView {

    void setRideDetails(RideDetails rideDetails);

    /**
     * Called after every ride details request, whether it succeeded or failed.
     */
    void onRideDetailsRequestFinished();
}
