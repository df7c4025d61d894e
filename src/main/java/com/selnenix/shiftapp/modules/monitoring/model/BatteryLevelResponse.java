package com.selnenix.shiftapp.modules.monitoring.model;

/**
 * Reply of the battery level report: success, or an error message.
 */
public class BatteryLevelResponse {

    private boolean success;
    private String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
