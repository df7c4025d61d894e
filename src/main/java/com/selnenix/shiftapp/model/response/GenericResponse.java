package com.selnenix.shiftapp.model.response;

/**
 * A success flag with an optional message.
 */
public class GenericResponse {

    private boolean success;
    private String message;
}
