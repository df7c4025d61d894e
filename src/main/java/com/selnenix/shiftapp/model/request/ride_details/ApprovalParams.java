package com.selnenix.shiftapp.model.request.ride_details;

/**
 * Approves or rejects a pending route change (body of POST /api/mobile/Approval/Save).
 */
public class ApprovalParams {

    private long changeId;
    private boolean approved;
    private String comment;

    public ApprovalParams(long changeId, boolean approved, String comment) {
        this.changeId = changeId;
        this.approved = approved;
        this.comment = comment;
    }
}
