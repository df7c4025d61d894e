/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

/**
 * Date text as the server writes it ("yyyy-MM-dd'T'HH:mm:ss" for date-times, "yyyy-MM-dd" for
 * dates) and lenient reading of what the app sends (those, "dd/MM/yyyy", with or without a time).
 */
final class Dates {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private Dates() {
    }

    static String dateTime(LocalDateTime t) {
        return t == null ? null : t.withNano(0).format(DATE_TIME);
    }

    static String date(LocalDate d) {
        return d == null ? null : d.format(DATE);
    }

    /** Midnight of the date, as a server date-time. */
    static String midnight(LocalDate d) {
        return d == null ? null : dateTime(d.atStartOfDay());
    }

    /** The Sunday that starts the week of d. */
    static LocalDate weekStart(LocalDate d) {
        return d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
    }

    /** Week day as date4j and the app count it: 1 = Sunday ... 7 = Saturday. */
    static int weekDay(LocalDate d) {
        return d.getDayOfWeek().getValue() % 7 + 1;
    }

    /** The date part of a date or date-time text in any of the app's formats; null if none. */
    static LocalDate parseDate(String text) {
        if (text == null) return null;
        String t = text.trim();
        if (t.isEmpty()) return null;
        try {
            if (t.length() >= 10 && t.charAt(4) == '-') return LocalDate.parse(t.substring(0, 10), DATE);
            if (t.length() >= 10 && t.charAt(2) == '/') {
                return LocalDate.of(Integer.parseInt(t.substring(6, 10)), Integer.parseInt(t.substring(3, 5)),
                        Integer.parseInt(t.substring(0, 2)));
            }
        } catch (RuntimeException ignored) {
            // falls through to null
        }
        return null;
    }

    /** The time part of a date-time text ("...T07:30:00" or "... 07:30"), or null. */
    static LocalTime parseTime(String text) {
        if (text == null) return null;
        String t = text.trim();
        int sep = Math.max(t.indexOf('T'), t.indexOf(' '));
        String time = sep >= 0 ? t.substring(sep + 1) : (t.contains(":") ? t : null);
        if (time == null || time.length() < 5) return null;
        try {
            return LocalTime.of(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5)));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
