package com.selnenix.shiftapp.model.response.reservation.hugim;

import java.util.List;

/**
 * Pick-up stations, all and favourites.
 */
public class HugimStations {

    private List<Station> stations;
    private List<Station> favoriteStations;
}
