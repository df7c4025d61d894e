package com.selnenix.shiftapp.utils;

import androidx.annotation.Nullable;

import com.google.maps.model.Distance;

/**
 * Receives a distance lookup's result, or null when none was found.
 */
public interface iOnFinishGetDistance {
    void finishGetDistance(@Nullable Distance distance);
}
