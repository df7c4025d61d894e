/*
 * Wraps a base change with a passenger id and a customer id. The type, period, days and comment
 * are copied from the base, and the kind reported is PassengerChange.
 */
package com.selnenix.shiftapp.model.request.create_change;

import com.selnenix.shiftapp.general.Common;

/**
 * Adds a passenger of the given customer to the route.
 */
public class PassengerCreateChange extends BaseCreateChange {

    private long passengerId;
    private int customerId;

    public PassengerCreateChange(BaseCreateChange b, long passengerId, int customerId) {
        // Copies the base values one by one, so a later setComment on b does not reach this
        // object; the days list itself is the same instance as b's.
        super(b.getType(), b.getDateFrom(), b.getDateTo(), b.getDays(), b.getComment());

        this.passengerId = passengerId;
        this.customerId = customerId;
    }

    @Override
    public Common.ManagerChangeType getManagerChangeType() {
        return Common.ManagerChangeType.PassengerChange;
    }
}
