package com.selnenix.shiftapp.modules.rides.model;

/**
 * A temporary comment on a route for a day.
 */
public class RideComment {

    private long id;
    private long routeId;
    private String comment;
    private String createdBy;
    private String createdAt;

    public long getId() {
        return id;
    }

    public long getRouteId() {
        return routeId;
    }

    public String getComment() {
        return comment;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
