// Stand-in for the platform's locale: a code "language_country[_timezone]" over java.util.Locale.
package com.yantra.yfc.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class YFCLocale {

    private static final Map<String, YFCLocale> locales = new HashMap<String, YFCLocale>();

    private final String code;
    private final Locale locale;
    private final String timezone;

    private YFCLocale(String code) {
        String[] parts = code.split("_");
        this.code = code;
        this.locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        this.timezone = parts.length > 2 ? parts[2] : TimeZone.getDefault().getID();
    }

    public static synchronized YFCLocale getYFCLocale(String code) {
        YFCLocale l = locales.get(code);
        if (l == null) {
            l = new YFCLocale(code);
            locales.put(code, l);
        }
        return l;
    }

    public static YFCLocale getDefaultLocale() {
        return getYFCLocale(Locale.getDefault().toString());
    }

    public static Locale getSysLocale() {
        return Locale.getDefault();
    }

    public static List<String> getAvailableLocaleCode() {
        List<String> codes = new ArrayList<String>();
        for (Locale l : Locale.getAvailableLocales()) {
            if (l.getCountry().length() > 0 && l.getVariant().length() == 0) {
                codes.add(l.toString());
            }
        }
        return codes;
    }

    public String getLocaleCode() {
        return code;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getTimezone() {
        return timezone;
    }

    // Formats are the JDK's patterns for the locale, with four-digit years.
    public String getDateFormat() {
        return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern().replaceAll("y+", "yyyy");
    }

    public String getTimeFormat() {
        return ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).toPattern();
    }

    public String getHourMinuteTimeFormat() {
        return ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern();
    }

    public String getTimestampFormat() {
        return getDateFormat() + " " + getTimeFormat();
    }
}
