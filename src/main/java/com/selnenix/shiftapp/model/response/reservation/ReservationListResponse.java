/*
 * Holds a reply's reservations; the list has no default, so it is null when unset.
 */
package com.selnenix.shiftapp.model.response.reservation;

import java.util.List;

/**
 * The user's reservations.
 */
public class ReservationListResponse {

    private List<ReservationInformation> reservations;
}
