// Stand-in for the platform's timestamp (date and time), over java.util.Date.
package com.yantra.yfc.date;

import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCLocale;

import java.util.Calendar;

public class YTimestamp extends YFCDate {

    public YTimestamp(long time) {
        super(time);
    }

    public YTimestamp(String value, YFCLocale locale) {
        super(value, locale);
    }

    // The calendar day of date at the clock time of time.
    public static YTimestamp newTimestamp(YDate date, YTime time) {
        Calendar d = Calendar.getInstance();
        d.setTime(date);
        Calendar t = Calendar.getInstance();
        t.setTime(time);
        d.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        d.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        d.set(Calendar.SECOND, t.get(Calendar.SECOND));
        d.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
        return new YTimestamp(d.getTimeInMillis());
    }
}
