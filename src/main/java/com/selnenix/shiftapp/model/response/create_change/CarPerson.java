package com.selnenix.shiftapp.model.response.create_change;

import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;

/**
 * A car of a shuttle company, shown by its number. Two CarPersons are equal when their car ids
 * are.
 */
public class CarPerson implements iItemToBeFilteredULIB {

    private long carId;
    private String carNumber;

    public CarPerson(String carNumber, long carId) {
        this.carNumber = carNumber;
        this.carId = carId;
    }

    public long getCarId() {
        return carId;
    }

    @Override
    public String nameToShow() {
        return carNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CarPerson)) return false;
        return carId == ((CarPerson) o).carId;
    }

    @Override
    public int hashCode() {
        return (int) (carId ^ (carId >>> 32));
    }
}
