package com.selnenix.shiftapp.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.selnenix.shiftapp.R;

import java.util.List;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * Date helpers of the manager-change period step. Days are week days as date4j counts them
 * (1 = Sunday ... 7 = Saturday), the same numbers as the route's active days.
 */
public class ManagerChangesUtils {

    /**
     * Route range given to getStringArrForSpinnerDropDowns; checkStartEndDate keeps the change
     * inside it.
     */
    @Nullable
    private DateTime routeStart;
    @Nullable
    private DateTime routeEnd;

    public ManagerChangesUtils(Context context) {
    }

    /**
     * Returns the period dropdown arrays for a temporary change (index 0) and a fixed change
     * (index 1). A route with at most one ride day left cannot be changed "from now on" in any way
     * other than that single ride, so both entries are then the temporary list.
     */
    public int[] getStringArrForSpinnerDropDowns(DateTime start, DateTime end, List<Integer> activeDays) {
        routeStart = toDay(start);
        routeEnd = toDay(end);

        int tempArr = R.array.change_period_temp_arr;
        int fixedArr = countRideDaysLeft(start, end, activeDays) <= 1 ? tempArr : R.array.change_period_fixed_arr;
        return new int[]{tempArr, fixedArr};
    }

    /**
     * Returns {from, to}: the selected range cut to the route's range, then narrowed to the first
     * and last dates that fall on one of the chosen days. When no date of the range falls on a
     * chosen day, the cut range is returned as it is.
     */
    public DateTime[] checkStartEndDate(List<Integer> days, DateTime start, DateTime end) {
        DateTime from = toDay(start);
        DateTime to = toDay(end);

        if (from != null && routeStart != null && from.lt(routeStart))
            from = routeStart;
        if (to != null && routeEnd != null && to.gt(routeEnd))
            to = routeEnd;

        if (from == null || to == null || days == null || days.isEmpty())
            return new DateTime[]{from, to};

        DateTime first = from;
        while (first.lteq(to) && !days.contains(first.getWeekDay()))
            first = first.plusDays(1);

        DateTime last = to;
        while (last.gteq(from) && !days.contains(last.getWeekDay()))
            last = last.minusDays(1);

        if (first.gt(to) || last.lt(from))
            return new DateTime[]{from, to};

        return new DateTime[]{first, last};
    }

    /**
     * First date from today (or from the route start when later) up to the route end that falls on
     * an active day; null when the route has no ride left.
     */
    @Nullable
    public static DateTime getNextRideDay(DateTime start, DateTime end, List<Integer> activeDays) {
        DateTime day = toDay(start);
        DateTime last = toDay(end);
        DateTime today = DateTime.today(TimeZone.getDefault());
        if (day == null || day.lt(today))
            day = today;
        if (last == null)
            return null;

        while (day.lteq(last)) {
            if (activeDays == null || activeDays.isEmpty() || activeDays.contains(day.getWeekDay()))
                return day;
            day = day.plusDays(1);
        }
        return null;
    }

    /**
     * The date part only, so dates with and without a time compare by day.
     */
    @Nullable
    public static DateTime toDay(@Nullable DateTime dateTime) {
        return dateTime == null ? null : dateTime.truncate(DateTime.Unit.DAY);
    }

    /**
     * Ride days from today to the route end, stopping at 2 (only "one or more than one" matters).
     */
    private int countRideDaysLeft(DateTime start, DateTime end, List<Integer> activeDays) {
        DateTime day = getNextRideDay(start, end, activeDays);
        if (day == null)
            return 0;
        DateTime next = getNextRideDay(day.plusDays(1), end, activeDays);
        return next == null ? 1 : 2;
    }
}
