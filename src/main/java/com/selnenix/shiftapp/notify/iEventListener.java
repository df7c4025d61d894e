package com.selnenix.shiftapp.notify;

/**
 * Receives the data an EventService publishes.
 */
public interface iEventListener<T> {
    void onEvent(T data);
}
