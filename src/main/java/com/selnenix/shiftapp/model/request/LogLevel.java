/*
 * Gives each remote log level the number sent to the server; higher numbers mean more severe.
 */
package com.selnenix.shiftapp.model.request;

/**
 * Remote log levels (Serilog order).
 */
public enum LogLevel {
    Verbose(0),
    Debug(1),
    Information(2),
    Warning(3),
    Error(4);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
