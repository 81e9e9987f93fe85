// Stand-in for the platform's base object helpers: null, blank and equality checks.
package com.yantra.yfc.core;

public class YFCObject {

    public static boolean isVoid(Object o) {
        return o == null || (o instanceof String && ((String) o).trim().length() == 0);
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
