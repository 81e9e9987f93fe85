// Stand-in for the platform's number formatting: locale formats over java.text, plain text for a null locale.
package com.yantra.yfc.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class YFCI18NUtils {

    private static NumberFormat format(YFCLocale locale) {
        NumberFormat f = NumberFormat.getNumberInstance(locale.getLocale());
        f.setMaximumFractionDigits(6);
        return f;
    }

    public static String getFormattedDouble(YFCLocale locale, double value) {
        return locale == null ? BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() : format(locale).format(value);
    }

    public static String getFormattedDouble(YFCLocale locale, String value) {
        return getFormattedDouble(locale, Double.parseDouble(value.trim()));
    }

    public static String getFormattedLong(YFCLocale locale, long value) {
        return locale == null ? String.valueOf(value) : format(locale).format(value);
    }

    public static String getFormattedInt(YFCLocale locale, int value) {
        return getFormattedLong(locale, value);
    }

    public static double getDeFormattedDouble(YFCLocale locale, String value) {
        return locale == null ? Double.parseDouble(value.trim()) : parse(locale, value, false).doubleValue();
    }

    public static long getDeFormattedLong(YFCLocale locale, String value) {
        return locale == null ? Long.parseLong(value.trim()) : parse(locale, value, true).longValue();
    }

    // The whole text must be a number in the locale's format.
    private static Number parse(YFCLocale locale, String value, boolean integerOnly) {
        String s = value.trim();
        NumberFormat f = format(locale);
        f.setParseIntegerOnly(integerOnly);
        ParsePosition pos = new ParsePosition(0);
        Number n = f.parse(s, pos);
        if (n == null || pos.getIndex() != s.length()) {
            throw new NumberFormatException("Not a number for locale " + locale.getLocaleCode() + ": " + value);
        }
        return n;
    }
}
