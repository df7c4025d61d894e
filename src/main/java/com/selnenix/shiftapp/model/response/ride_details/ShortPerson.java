package com.selnenix.shiftapp.model.response.ride_details;

import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;

/**
 * A person (or shuttle company) by id and name, as offered in the pickers. Two ShortPersons are
 * equal when their ids are.
 */
public class ShortPerson implements iItemToBeFilteredULIB {

    private long id;
    private String name;

    public ShortPerson(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String nameToShow() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShortPerson)) return false;
        return id == ((ShortPerson) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
