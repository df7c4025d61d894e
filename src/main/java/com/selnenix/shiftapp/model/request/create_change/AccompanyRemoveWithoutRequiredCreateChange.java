package com.selnenix.shiftapp.model.request.create_change;

import com.selnenix.shiftapp.general.Common;

/**
 * Removes the accompany or marks it required. On AccompanyReset the value is false to remove the
 * accompany and true for "without accompany"; on Accompany/SetRequired it is true for required.
 */
public class AccompanyRemoveWithoutRequiredCreateChange extends BaseCreateChange {

    private boolean value;

    public AccompanyRemoveWithoutRequiredCreateChange(BaseCreateChange b, boolean value) {
        super(b.getType(), b.getDateFrom(), b.getDateTo(), b.getDays(), b.getComment());

        this.value = value;
    }

    @Override
    public Common.ManagerChangeType getManagerChangeType() {
        return Common.ManagerChangeType.AccompanyChange;
    }
}
