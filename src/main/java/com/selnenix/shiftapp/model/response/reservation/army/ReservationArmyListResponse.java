/*
 * Holds a reply's army reservations as ReservationArmy objects; the list has no getter and no
 * default.
 */
package com.selnenix.shiftapp.model.response.reservation.army;

import com.selnenix.shiftapp.modules.reservation.model.army.ReservationArmy;
import java.util.List;

/**
 * The user's army reservations.
 */
public class ReservationArmyListResponse {

    private List<ReservationArmy> reservations;
}
