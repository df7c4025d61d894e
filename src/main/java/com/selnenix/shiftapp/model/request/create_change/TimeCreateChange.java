/*
 * Wraps a base change with a new hour and minute and a calculation time type, which says whether
 * that time counts from the ride's start or its end. The kind reported is TimeChange.
 */
package com.selnenix.shiftapp.model.request.create_change;

import com.selnenix.shiftapp.general.Common;

/**
 * Moves the ride to hour:minute, counted from its start or its end time.
 */
public class TimeCreateChange extends BaseCreateChange {

    /**
     * Boxed, so hour and minute may be null; the constructor stores any value without a range
     * check.
     */
    private Integer hour;
    private Integer minute;
    private Common.CalculationTimeType calculationTimeType;

    public TimeCreateChange(BaseCreateChange b, Integer hour, Integer minute, Common.CalculationTimeType calculationTimeType) {
        super(b.getType(), b.getDateFrom(), b.getDateTo(), b.getDays(), b.getComment());

        this.hour = hour;
        this.minute = minute;
        this.calculationTimeType = calculationTimeType;
    }

    @Override
    public Common.ManagerChangeType getManagerChangeType() {
        return Common.ManagerChangeType.TimeChange;
    }
}
