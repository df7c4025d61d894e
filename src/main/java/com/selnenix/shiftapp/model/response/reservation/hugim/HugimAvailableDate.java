package com.selnenix.shiftapp.model.response.reservation.hugim;

import java.util.Date;
import java.util.List;

/**
 * The dates an activity can be reserved on.
 */
public class HugimAvailableDate {

    private List<Date> dates;
}
