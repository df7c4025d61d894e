package com.selnenix.shiftapp.model.response.ride_details;

import java.util.List;

/**
 * Reply of POST /api/Mobile/RoutesAudit/Get: the change history of the asked routes.
 */
public class RouteAuditResponse {

    private List<RouteAudit> audits;

    /**
     * One change of a route.
     */
    public static class RouteAudit {

        private long id;
        private long rideId;
        private String changeType;
        private String description;
        private String createdBy;
        private String createdAt;
        private int approvalStatus;
    }
}
