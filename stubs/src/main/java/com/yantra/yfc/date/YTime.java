// Stand-in for the platform's time of day, over java.util.Date.
package com.yantra.yfc.date;

import com.yantra.yfc.util.YFCDate;

public class YTime extends YFCDate {

    private YTime(long time) {
        super(time);
    }

    public static YTime newTime() {
        return new YTime(System.currentTimeMillis());
    }
}
