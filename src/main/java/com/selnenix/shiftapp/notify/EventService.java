package com.selnenix.shiftapp.notify;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of listeners that all receive each published value.
 */
public class EventService<T> {

    private final List<iEventListener<T>> listeners = new ArrayList<>();

    public EventService() {
    }

    /**
     * Adds the listener; a listener already added is not added again.
     */
    public synchronized void addListener(iEventListener<T> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(iEventListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * Calls every listener with the data, on the calling thread, in the order they were added.
     */
    public void notifyAllListeners(T data) {
        List<iEventListener<T>> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (iEventListener<T> listener : copy) {
            listener.onEvent(data);
        }
    }
}
