package com.selnenix.shiftapp.model.response.reservation;

/**
 * Body of the favourite-branch call.
 */
public class BranchId {

    private int branchId;

    public BranchId(int branchId) {
        this.branchId = branchId;
    }
}
