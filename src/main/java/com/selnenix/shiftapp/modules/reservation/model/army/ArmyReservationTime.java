package com.selnenix.shiftapp.modules.reservation.model.army;

/**
 * A departure time of an army ride ("HH:mm").
 */
public class ArmyReservationTime {

    private int id;
    private String time;
}
