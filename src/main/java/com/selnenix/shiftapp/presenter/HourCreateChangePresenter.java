/*
 * Sends a route's time change. It wraps the TimeCreateChange with the route id and passes it to
 * the base sendChange, which reports success, server errors or an HTTP failure to the view.
 */
package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.model.request.create_change.TimeCreateChange;
import com.selnenix.shiftapp.view.mvpview.iHourCreateChangeMvpView;

/**
 * Sends the ride-time change of a route.
 */
public class HourCreateChangePresenter extends BaseCreateChangePresenter<iHourCreateChangeMvpView> {

    /**
     * PUT /api/Mobile/Route/Change/Time.
     */
    public void createChangeChangeTime(long routeId, TimeCreateChange change) {
        sendChange(backend().changeTimeCreateChange(new RequestCreateChange(routeId, change)));
    }
}
