// Stand-in for the platform's date helpers: today, and comparisons with or without the time of day.
package com.yantra.yfc.util;

import java.util.Calendar;
import java.util.Date;

public class YFCDateUtils {

    static long startOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static YFCDate getCurrentDate(boolean withTime) {
        YFCDate d = new YFCDate();
        if (!withTime) {
            d.setTime(startOfDay(d));
        }
        return d;
    }

    public static boolean GT(YFCDate a, YFCDate b, boolean withTime) {
        return withTime ? a.after(b) : startOfDay(a) > startOfDay(b);
    }

    public static boolean LTE(YFCDate a, YFCDate b, boolean withTime) {
        return !GT(a, b, withTime);
    }
}
