package com.selnenix.shiftapp.modules.reservation.model.army;

import java.util.Date;
import java.util.List;

/**
 * The dates an army ride can be reserved on at a base.
 */
public class ArmyReservationDates {

    private List<Date> dates;
}
