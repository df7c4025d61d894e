package com.selnenix.shiftapp.modules.reservation.model.army;

import com.selnenix.shiftapp.model.response.reservation.Branch;
import java.util.List;

/**
 * Initial data of the army reservation screen: the bases.
 */
public class ArmyReservationInitialData {

    private List<Branch> branches;
}
