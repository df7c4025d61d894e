package com.selnenix.shiftapp.model.request.create_change;

/**
 * Body of every PUT /api/Mobile/Route/Change/... call: the route and the change.
 */
public class RequestCreateChange {

    private long routeId;
    private BaseCreateChange change;

    public RequestCreateChange(long routeId, BaseCreateChange change) {
        this.routeId = routeId;
        this.change = change;
    }
}
