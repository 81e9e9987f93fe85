// Stand-in for the platform's time zone: moves a date's clock time from one zone to another.
package com.yantra.yfc.util;

import com.yantra.yfc.date.YTimestamp;

import java.util.TimeZone;

public class YFCTimeZone {

    private final TimeZone zone;

    public YFCTimeZone(TimeZone zone, YFCDate date) {
        this.zone = zone;
    }

    public YFCTimeZone(YFCLocale locale, YFCDate date) {
        this(TimeZone.getTimeZone(locale.getTimezone()), date);
    }

    // The date's clock time, read in this zone, becomes the same moment's clock time in target.
    public void adjustToTimeZone(TimeZone target, YFCDate date) {
        long t = date.getTime();
        date.setTime(t + target.getOffset(t) - zone.getOffset(t));
    }

    // From this zone back to the installation's (default locale's) zone.
    public void adjustFromTimeZone(YFCDate date) {
        adjustToTimeZone(TimeZone.getTimeZone(YFCLocale.getDefaultLocale().getTimezone()), date);
    }

    // A copy of the timestamp moved from the installation's zone into the zone named.
    public static YTimestamp getTimeZoneTimestamp(YTimestamp timestamp, String zoneId) {
        YTimestamp copy = new YTimestamp(timestamp.getTime());
        new YFCTimeZone(YFCLocale.getDefaultLocale(), copy).adjustToTimeZone(TimeZone.getTimeZone(zoneId), copy);
        return copy;
    }
}
