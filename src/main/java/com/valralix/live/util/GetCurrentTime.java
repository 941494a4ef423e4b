package com.valralix.live.util;

import java.util.Calendar;

/**
 * Fields of today's date: 1 the year, 2 the month counted from 1, 3 the day of the month.
 */
public class GetCurrentTime {

    public static int getConvertTime(int field) {
        // Read at each call, in the default time zone.
        Calendar calendar = Calendar.getInstance();
        switch (field) {
            case 1:
                return calendar.get(Calendar.YEAR);
            case 2:
                // Calendar counts months from 0, so January gives 0 + 1 = 1.
                return calendar.get(Calendar.MONTH) + 1;
            case 3:
                return calendar.get(Calendar.DAY_OF_MONTH);
            default:
                throw new IllegalArgumentException("field " + field);
        }
    }
}
