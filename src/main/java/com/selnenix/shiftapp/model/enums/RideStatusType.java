package com.selnenix.shiftapp.model.enums;

import android.content.Context;

import androidx.annotation.StringRes;

import com.selnenix.shiftapp.R;

/**
 * Ride statuses as the server sends them (an int), with their display texts.
 */
public enum RideStatusType {
    Scheduled(0, R.string.ride_status_scheduled),
    Active(1, R.string.ride_status_active),
    Finished(2, R.string.ride_status_finished),
    Cancelled(3, R.string.status_cancelled);

    private final int value;
    @StringRes
    private final int textRes;

    RideStatusType(int value, @StringRes int textRes) {
        this.value = value;
        this.textRes = textRes;
    }

    /**
     * The text of the status with this value; an unknown value counts as Scheduled.
     */
    public static String getStatusText(Context context, int value) {
        for (RideStatusType type : values()) {
            if (type.value == value)
                return context.getString(type.textRes);
        }
        return context.getString(Scheduled.textRes);
    }
}
