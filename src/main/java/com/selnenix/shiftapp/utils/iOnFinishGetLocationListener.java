package com.selnenix.shiftapp.utils;

import android.location.Location;

import androidx.annotation.Nullable;

/**
 * Receives a location lookup's result: the location, or null when none is known.
 */
public interface iOnFinishGetLocationListener {
    void onFinishGetLocation(@Nullable Location location);
}
