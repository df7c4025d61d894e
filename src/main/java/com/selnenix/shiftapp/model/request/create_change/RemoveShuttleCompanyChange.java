package com.selnenix.shiftapp.model.request.create_change;

import com.selnenix.shiftapp.general.Common;

/**
 * Removes the shuttle company (with its driver and car) from the route.
 */
public class RemoveShuttleCompanyChange extends BaseCreateChange {

    private long shuttleCompanyId;

    public RemoveShuttleCompanyChange(BaseCreateChange b, long shuttleCompanyId) {
        super(b.getType(), b.getDateFrom(), b.getDateTo(), b.getDays(), b.getComment());

        this.shuttleCompanyId = shuttleCompanyId;
    }

    @Override
    public Common.ManagerChangeType getManagerChangeType() {
        return Common.ManagerChangeType.ShuttleCompanyChange;
    }
}
