package com.selnenix.shiftapp.notify.impl;

import com.selnenix.shiftapp.notify.EventService;

import java.util.Date;

/**
 * Holds the day whose rides are shown (selectedDate) and publishes day changes to listeners.
 */
public class SelectedDateEventService extends EventService<Date> {

    private static SelectedDateEventService instance;

    /**
     * The day whose rides were last loaded or picked; null until one is.
     */
    public Date selectedDate;

    private SelectedDateEventService() {
    }

    public static synchronized SelectedDateEventService getInstance() {
        if (instance == null) {
            instance = new SelectedDateEventService();
        }
        return instance;
    }
}
