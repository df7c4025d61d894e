package com.selnenix.shiftapp.model.response;

/**
 * Reply of POST /WriteLog.
 */
public class WriteLogResponse {

    private boolean success;
}
