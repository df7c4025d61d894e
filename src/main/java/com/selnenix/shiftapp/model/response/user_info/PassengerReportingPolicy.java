package com.selnenix.shiftapp.model.response.user_info;

/**
 * What a passenger may report about their rides, and until how many minutes before the ride.
 */
public class PassengerReportingPolicy {

    private boolean canReportNotComing;
    private int minutesBeforeRide;
}
