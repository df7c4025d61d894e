package com.selnenix.shiftapp.utils;

/**
 * The app's UI languages (those Settings offers), by ISO 639-1 code.
 */
public enum Language {
    English("en", false),
    Hebrew("he", true);

    private final String code;
    private final boolean rtl;

    Language(String code, boolean rtl) {
        this.code = code;
        this.rtl = rtl;
    }

    public String getCode() {
        return code;
    }

    public boolean isRTLModeEnabled() {
        return rtl;
    }

    /**
     * The language of the code ("iw" is the old code of Hebrew); English when none matches.
     */
    public static Language getByCode(String code) {
        if ("iw".equalsIgnoreCase(code)) {
            return Hebrew;
        }
        for (Language language : values()) {
            if (language.code.equalsIgnoreCase(code)) {
                return language;
            }
        }
        return English;
    }
}
