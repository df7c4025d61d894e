package com.selnenix.shiftapp.model.response.reservation.hugim;

import com.selnenix.shiftapp.model.response.reservation.Shift;
import java.util.List;

/**
 * The activities (shifts) of a municipality activity centre.
 */
public class HugimActivities {

    private List<Shift> activities;
}
