/*
 * Builds an accompany-change request from an existing base change. It copies the type, dates, days
 * and comment, then adds the accompany id.
 */
package com.selnenix.shiftapp.model.request.create_change;

import com.selnenix.shiftapp.general.Common;

import javax.annotation.Nullable;

/**
 * Sets the ride's accompany; a null id means an anonymous accompany.
 */
public class AccompanyCreateChange extends BaseCreateChange {

    /**
     * Boxed Long, so the id can be absent.
     */
    @Nullable
    private Long accompanyId;

    public AccompanyCreateChange(BaseCreateChange b, @Nullable Long accompanyId) {
        super(b.getType(), b.getDateFrom(), b.getDateTo(), b.getDays(), b.getComment());

        this.accompanyId = accompanyId;
    }

    @Override
    public Common.ManagerChangeType getManagerChangeType() {
        return Common.ManagerChangeType.AccompanyChange;
    }
}
