package com.obbenor.webchannel.utilities;

import java.util.Comparator;

import org.w3c.dom.Element;

/**
 * Orders elements by one attribute, as numbers or as text, ascending or descending. Elements
 * without the attribute (or, for numbers, with a value that is not a number) come first.
 */
public class XMLNodeComparer implements Comparator<Object> {
    private final boolean ascending;
    private final String attrName;
    private final boolean numeric;
    private final boolean ignoreCase;

    public XMLNodeComparer(boolean ascending, String attrName, boolean numeric, boolean ignoreCase) {
        this.ascending = ascending;
        this.attrName = attrName;
        this.numeric = numeric;
        this.ignoreCase = ignoreCase;
    }

    public int compare(Object o1, Object o2) {
        // Both arguments must be Elements, or the cast throws a ClassCastException.
        String v1 = ((Element) o1).getAttribute(attrName);
        String v2 = ((Element) o2).getAttribute(attrName);
        int result;
        if (numeric) {
            // Missing or unparseable values all become negative infinity, so they tie with each
            // other and sort before every number.
            result = Double.compare(toNumber(v1), toNumber(v2));
        } else {
            result = ignoreCase ? v1.compareToIgnoreCase(v2) : v1.compareTo(v2);
        }
        // Negating the result makes those elements come last when descending.
        return ascending ? result : -result;
    }

    private static double toNumber(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }
}
