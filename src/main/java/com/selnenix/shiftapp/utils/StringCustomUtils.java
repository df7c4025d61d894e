package com.selnenix.shiftapp.utils;

/**
 * String checks.
 */
public class StringCustomUtils {

    /**
     * True when the string is not null and not blank.
     */
    public static boolean checkString(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
