package com.selnenix.shiftapp.model.entities;

import android.content.Context;

import java.io.Serializable;

import hirondelle.date4j.DateTime;

/**
 * What every kind of ride (a regular ride or an army search result) offers to the ride-details
 * screens. Serializable, because it travels as the "RIDE" fragment argument.
 */
public interface iBaseRide extends Serializable {

    long getRideId();

    DateTime getStartTime();

    DateTime getEndTime();

    /**
     * The localized status text; a cancelled ride gives R.string.status_cancelled.
     */
    String getStatus(Context context);
}
