package com.selnenix.shiftapp.modules.monitoring.model;

/**
 * Reply of the GPS state report: success, or an error message.
 */
public class GpsStateResponse {

    private boolean success;
    private String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
