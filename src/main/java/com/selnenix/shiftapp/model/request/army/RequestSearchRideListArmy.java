package com.selnenix.shiftapp.model.request.army;

import com.selnenix.shiftapp.general.Common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Body of POST /api/Mobile/Ride/GetClosestRides: rides to or from a base on a day. Dates are kept
 * as server date-time strings ("yyyy-MM-dd'T'HH:mm:ss"); a null leaving time means all day.
 */
public class RequestSearchRideListArmy implements Serializable {

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private long departmentId;
    private Common.RideDirection direction;
    private String leavingDate;
    @Nullable
    private String leavingTime;
    private int searchDistance;
    private SourceStationCoords sourceStationCoords;

    public RequestSearchRideListArmy(long departmentId, Common.RideDirection direction, Date leavingDate,
                                     @Nullable Date leavingTime, int searchDistance) {
        this.departmentId = departmentId;
        this.direction = direction;
        this.leavingDate = format(leavingDate);
        this.leavingTime = format(leavingTime);
        this.searchDistance = searchDistance;
    }

    public void setSourceStationCoords(SourceStationCoords sourceStationCoords) {
        this.sourceStationCoords = sourceStationCoords;
    }

    private static String format(Date date) {
        return date == null ? null : new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(date);
    }
}
