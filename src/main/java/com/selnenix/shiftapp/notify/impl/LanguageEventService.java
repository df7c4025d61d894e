package com.selnenix.shiftapp.notify.impl;

import com.selnenix.shiftapp.notify.EventService;

/**
 * Publishes the new language code after the user changes the UI language.
 */
public class LanguageEventService extends EventService<String> {

    private static LanguageEventService instance;

    private LanguageEventService() {
    }

    public static synchronized LanguageEventService getInstance() {
        if (instance == null) {
            instance = new LanguageEventService();
        }
        return instance;
    }
}
