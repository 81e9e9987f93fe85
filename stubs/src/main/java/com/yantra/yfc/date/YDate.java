// Stand-in for the platform's calendar date, over java.util.Date.
package com.yantra.yfc.date;

import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;

public class YDate extends YFCDate {

    public static final String ISO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    YDate(long time) {
        super(time);
    }

    public YDate(String value, String format, boolean lenient) {
        super(value, format, lenient);
    }

    public static YDate newDate() {
        return new YDate(YFCDateUtils.getCurrentDate(false).getTime());
    }
}
