// Stand-in for the platform's date: a java.util.Date read and written in the formats callers pass.
package com.yantra.yfc.util;

import com.yantra.yfc.date.YTimestamp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class YFCDate extends Date {

    static final String XML_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss";

    public YFCDate() {
    }

    protected YFCDate(long time) {
        super(time);
    }

    public YFCDate(String value, String format, boolean lenient) {
        super(parse(value, format, lenient));
    }

    public YFCDate(String value, YFCLocale locale) {
        super(parse(value, locale));
    }

    private static boolean isXml(String value) {
        return value.matches("\\d{4}-\\d\\d-\\d\\d.*");
    }

    // XML dates are yyyy-MM-dd or yyyy-MM-ddTHH:mm:ss; text after them (a zone) is ignored.
    private static String xmlFormat(String value) {
        return value.trim().length() > 10 ? XML_TIMESTAMP : "yyyy-MM-dd";
    }

    private static long parseXml(String value) {
        return parse(value, xmlFormat(value), false);
    }

    private static long parse(String value, String format, boolean lenient) {
        SimpleDateFormat f = new SimpleDateFormat(format);
        f.setLenient(lenient);
        try {
            return f.parse(value.trim()).getTime();
        } catch (ParseException e) {
            if (isXml(value) && !format.equals(xmlFormat(value))) {
                return parseXml(value);
            }
            throw new YFCException("Date " + value + " does not match " + format);
        }
    }

    // XML values first, then the locale's timestamp and date formats.
    private static long parse(String value, YFCLocale locale) {
        if (isXml(value)) {
            return parseXml(value);
        }
        try {
            return parse(value, locale.getTimestampFormat(), false);
        } catch (YFCException e) {
            return parse(value, locale.getDateFormat(), false);
        }
    }

    public static YFCDate getYFCDate(String value) {
        return YFCCommon.isVoid(value) ? null : new YFCDate(parseXml(value.trim()));
    }

    public String getString() {
        return getString(XML_TIMESTAMP);
    }

    public String getString(String format) {
        return new SimpleDateFormat(format).format(this);
    }

    public String getString(String format, Locale locale) {
        return new SimpleDateFormat(format, locale).format(this);
    }

    public String getDateString(YFCLocale locale) {
        return getString(locale.getDateFormat(), locale.getLocale());
    }

    public void changeDate(int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        c.add(Calendar.DATE, days);
        setTime(c.getTimeInMillis());
    }

    public int getFourDigitYear() {
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        return c.get(Calendar.YEAR);
    }

    public YTimestamp getYTimestamp() {
        return new YTimestamp(getTime());
    }

    public String toString() {
        return getString();
    }
}
