package com.selnenix.shiftapp.utils;

import com.selnenix.shiftapp.general.Common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hirondelle.date4j.DateTime;

/**
 * Date formatting and parsing in the app's fixed formats (Common.DateFormatKinds).
 */
public class DateTimeUtils {

    /**
     * Date or date-time text as the server sends it: the date (group 1), then optionally the time
     * (group 2) with an optional fraction of a second and an optional zone (group 3: "Z", "+02:00",
     * "+0200").
     */
    public static final Pattern SERVER_DATE_TIME = Pattern.compile(
            "^(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?)?$");

    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "dd/MM/yyyy"
    };

    /**
     * Today at 00:00:00.000 in the device time zone.
     */
    public static Date getTodayMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Formats the date in the device time zone; null gives null.
     */
    public static String convertDateToFormat(Date date, Common.DateFormatKinds format) {
        if (date == null) {
            return null;
        }
        if (format == Common.DateFormatKinds.ServerDateTime) {
            return DateTime.forInstant(date.getTime(), TimeZone.getDefault()).format(format.getPattern());
        }
        return new SimpleDateFormat(format.getPattern(), Locale.US).format(date);
    }

    /**
     * Formats a date4j DateTime; a DateTime without a time of day counts as its start of day.
     */
    public static String convertDateTimeToFormat(DateTime dateTime, Common.DateFormatKinds format) {
        if (dateTime == null) {
            return null;
        }
        DateTime full = dateTime.unitsAllPresent(DateTime.Unit.HOUR, DateTime.Unit.MINUTE, DateTime.Unit.SECOND)
                ? dateTime : dateTime.getStartOfDay();
        if (format == Common.DateFormatKinds.ServerDateTime) {
            return full.format(format.getPattern());
        }
        return convertDateToFormat(new Date(full.getMilliseconds(TimeZone.getDefault())), format);
    }

    /**
     * Parses text in the given format (the text may go on after the formatted part, e.g. a time
     * after a date); null when it does not parse.
     */
    public static Date convertStringToDate(String text, Common.DateFormatKinds format) {
        if (text == null) {
            return null;
        }
        if (format == Common.DateFormatKinds.ServerDateTime || format == Common.DateFormatKinds.ServerDateFormat) {
            return parseServerDate(text, TimeZone.getDefault());
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format.getPattern(), Locale.US);
        simpleDateFormat.setLenient(false);
        return simpleDateFormat.parse(text.trim(), new ParsePosition(0));
    }

    /**
     * Parses a server date or date-time. Text with a zone is read in that zone, text without one
     * in defaultZone. null when it does not parse.
     */
    public static Date parseServerDate(String text, TimeZone defaultZone) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        TimeZone zone = defaultZone;
        Matcher matcher = SERVER_DATE_TIME.matcher(value);
        if (matcher.matches()) {
            value = matcher.group(2) == null ? matcher.group(1) : matcher.group(1) + "T" + matcher.group(2);
            String zoneText = matcher.group(3);
            if (zoneText != null) {
                zone = TimeZone.getTimeZone("Z".equals(zoneText) ? "UTC" : "GMT" + zoneText);
            }
        }
        for (String pattern : SERVER_PATTERNS) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
            simpleDateFormat.setLenient(false);
            simpleDateFormat.setTimeZone(zone);
            ParsePosition position = new ParsePosition(0);
            Date date = simpleDateFormat.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * "HH:mm" in the device time zone of a server date-time. A time with a zone ("Z", "+02:00")
     * is converted to the device time zone; one without a zone is already in it (the server writes
     * local times). "" when the text does not parse.
     */
    public static String getHourAndMinuteFromDateWithTimeZone(String serverDateTime) {
        Date date = parseServerDate(serverDateTime, TimeZone.getDefault());
        if (date == null) {
            return "";
        }
        return getHourAndMinuteFromDate(date);
    }

    /**
     * "HH:mm" in the device time zone.
     */
    public static String getHourAndMinuteFromDate(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    public static int getHourFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The day of the month as text, e.g. "7".
     */
    public static String getDayOfMonthFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }
}
