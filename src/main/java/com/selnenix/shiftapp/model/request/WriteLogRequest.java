package com.selnenix.shiftapp.model.request;

/**
 * Body of POST /WriteLog. The level is sent as its number.
 */
public class WriteLogRequest {

    private int level;
    private String message;

    public WriteLogRequest(LogLevel level, String message) {
        this.level = level.getValue();
        this.message = message;
    }
}
