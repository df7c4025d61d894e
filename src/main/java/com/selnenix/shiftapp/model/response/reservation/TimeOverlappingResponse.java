package com.selnenix.shiftapp.model.response.reservation;

/**
 * Whether a requested reservation overlaps an existing one.
 */
public class TimeOverlappingResponse {

    private boolean overlapping;
    private String message;
}
