/*
 * Change-step view that also receives ShortPerson lists: by customer, and those already on the
 * ride.
 */
package com.selnenix.shiftapp.view.mvpview;

import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;

import java.util.List;

public interface iPassengerCreateChangeMvpView extends iCreateChangeMvpView {

    void initPassListByCustomer(List<ShortPerson> list);

    void initPassengersOnRide(List<ShortPerson> list);
}
