/*
 * Wraps a base change with the passenger to remove and two flags for the forward and back
 * directions. It reports PassengerChange, the same kind as PassengerCreateChange, so the kind
 * alone does not tell adding from removing.
 */
package com.selnenix.shiftapp.model.request.create_change;

import com.selnenix.shiftapp.general.Common;

/**
 * Removes a passenger from the route, on the forward and/or the back direction.
 */
public class PassengerRemoveCreateChange extends BaseCreateChange {

    /**
     * Boxed, so unlike in PassengerCreateChange this id may be null.
     */
    private Long passengerId;
    private boolean includeForward;
    private boolean includeBack;

    public PassengerRemoveCreateChange(BaseCreateChange b, Long passengerId, boolean includeForward, boolean includeBack) {
        super(b.getType(), b.getDateFrom(), b.getDateTo(), b.getDays(), b.getComment());

        this.passengerId = passengerId;
        this.includeForward = includeForward;
        this.includeBack = includeBack;
    }

    @Override
    public Common.ManagerChangeType getManagerChangeType() {
        return Common.ManagerChangeType.PassengerChange;
    }
}
