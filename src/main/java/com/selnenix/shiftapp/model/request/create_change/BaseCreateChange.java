package com.selnenix.shiftapp.model.request.create_change;

import com.selnenix.shiftapp.general.Common;

import java.util.List;

import hirondelle.date4j.DateTime;

/**
 * The common part of every route change: temporary or fixed, the period, the week days and a
 * comment. Sent as is for a cancelled ride; the other changes extend it.
 */
public class BaseCreateChange {

    private Common.ChangeType type;
    private DateTime dateFrom;
    private DateTime dateTo;
    private List<Integer> days;
    private String comment;

    public BaseCreateChange(Common.ChangeType type, DateTime dateFrom, DateTime dateTo, List<Integer> days, String comment) {
        this.type = type;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.days = days;
        this.comment = comment;
    }

    public Common.ChangeType getType() {
        return type;
    }

    public DateTime getDateFrom() {
        return dateFrom;
    }

    public DateTime getDateTo() {
        return dateTo;
    }

    public List<Integer> getDays() {
        return days;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The plain change cancels the ride; subclasses name their own kind.
     */
    public Common.ManagerChangeType getManagerChangeType() {
        return Common.ManagerChangeType.CancelTrackChange;
    }
}
