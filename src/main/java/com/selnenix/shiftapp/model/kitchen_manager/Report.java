package com.selnenix.shiftapp.model.kitchen_manager;

/**
 * Request of the plans summary Excel report: a week ("yyyy-MM-dd" of its first day) of a branch.
 */
public class Report {

    private int branchId;
    private String startDate;

    public Report(int branchId, String startDate) {
        this.branchId = branchId;
        this.startDate = startDate;
    }
}
