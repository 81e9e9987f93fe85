// Stand-in for the platform's common helpers (isVoid, equals).
package com.yantra.yfc.util;

import com.yantra.yfc.core.YFCObject;

public class YFCCommon extends YFCObject {

    public static boolean equals(String a, String b, boolean ignoreCase) {
        return a == null ? b == null : ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }
}
