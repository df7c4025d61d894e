package com.selnenix.shiftapp.model.response.ride_details;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of POST /api/Mobile/RoutesAudit/Get: the change history of the asked routes.
 */
public class RouteAuditResponse {

    private List<RouteAudit> audits;

    /**
     * Never null.
     */
    public List<RouteAudit> getAudits() {
        if (audits == null)
            audits = new ArrayList<>();
        return audits;
    }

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

        public long getId() {
            return id;
        }

        public long getRideId() {
            return rideId;
        }

        public String getChangeType() {
            return changeType;
        }

        public String getDescription() {
            return description;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getApprovalStatus() {
            return approvalStatus;
        }
    }
}
