/*
 * Sends the two single-step changes of a route. Each method wraps the change and the route id in a
 * RequestCreateChange and passes the call to the base sendChange, which handles progress and the
 * answer. A view must be attached first.
 */
package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;
import com.selnenix.shiftapp.model.request.create_change.PassengerRemoveCreateChange;
import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.view.mvpview.iCreateChangePeriodMvpView;

/**
 * Sends the single-step changes: cancel the ride, or a passenger not coming.
 */
public class CreateChangePeriodPresenter extends BaseCreateChangePresenter<iCreateChangePeriodMvpView> {

    /**
     * PUT /api/Mobile/Route/Change/RemovePassenger.
     */
    public void changeRemovePassenger(long routeId, PassengerRemoveCreateChange change) {
        // Calls the same backend method as PassengerCreateChangePresenter.changeRemovePassenger.
        sendChange(backend().changePassengerRemoveCreateChange(new RequestCreateChange(routeId, change)));
    }

    /**
     * PUT /api/Mobile/Route/Change/CancelRide.
     */
    public void createChangeCancelRide(long routeId, BaseCreateChange change) {
        // The generic BaseCreateChange is all that the cancel request is built from.
        sendChange(backend().changeCancelRideCreateChange(new RequestCreateChange(routeId, change)));
    }
}
