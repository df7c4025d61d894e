package com.selnenix.shiftapp.utils;

import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;

/**
 * A create-change step that receives the person made by CreatePersonActivity.
 */
public interface iManagerCreateChangePersonHelper {
    void setCreatePerson(ShortPerson person);
}
