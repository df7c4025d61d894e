package com.selnenix.shiftapp.model.response.reservation.hugim;

import java.util.List;

/**
 * Initial data of the municipality reservation screen.
 */
public class HugimMunicipalityInitialData {

    private String municipalityName;
    private List<Integer> directions;
    private int maxDaysAhead;
}
