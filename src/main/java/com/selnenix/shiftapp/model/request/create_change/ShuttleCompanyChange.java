/*
 * Builds a change request of the shuttle company kind from an existing base change plus a shuttle
 * company id. Driver, car and the three update flags start null and are filled through setters
 * after construction.
 */
package com.selnenix.shiftapp.model.request.create_change;

import com.selnenix.shiftapp.general.Common;

import javax.annotation.Nullable;

public class ShuttleCompanyChange extends BaseCreateChange {

    @Nullable
    private Long shuttleCompanyId;

    public void setDriverId(@Nullable Long driverId) {
        this.driverId = driverId;
    }

    public void setCarId(@Nullable Long carId) {
        this.carId = carId;
    }

    public void setUpdateShuttleCompany(Boolean updateShuttleCompany) {
        this.updateShuttleCompany = updateShuttleCompany;
    }

    public void setUpdateDriver(Boolean updateDriver) {
        this.updateDriver = updateDriver;
    }

    public void setUpdateCar(Boolean updateCar) {
        this.updateCar = updateCar;
    }

    // дополнительные поля
    @Nullable
    private Long driverId;
    @Nullable
    private Long carId;
    /**
     * Boxed Booleans, so an unset flag is null rather than false.
     */
    private Boolean updateShuttleCompany, updateDriver, updateCar;


    /**
     * Copies type, dates, days and comment out of the given change through its getters instead of
     * keeping a reference to it.
     */
    public ShuttleCompanyChange(BaseCreateChange b, @Nullable Long shuttleCompanyId){
        super(b.getType(), b.getDateFrom(), b.getDateTo(), b.getDays(), b.getComment());

        this.shuttleCompanyId = shuttleCompanyId;
    }

    @Override
    public Common.ManagerChangeType getManagerChangeType() {
        return Common.ManagerChangeType.ShuttleCompanyChange;
    }

}
