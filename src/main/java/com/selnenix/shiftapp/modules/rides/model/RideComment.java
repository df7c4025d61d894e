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
}
