// Stand-in for the platform's console control versions (2 adds change tracking to controls).
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.util.YFCException;

import javax.servlet.jsp.PageContext;

public class YFCConsoleUtil {

    // A page picks its control version with the request attribute YFCControlVersion (default 1).
    public static int getVersionForControl(PageContext pageContext) {
        Object v = pageContext.getRequest().getAttribute("YFCControlVersion");
        return v == null ? 1 : Integer.parseInt(v.toString());
    }

    public static void requireVersionForControl(PageContext pageContext, int version) {
        if (getVersionForControl(pageContext) != version) {
            throw new YFCException("This control needs control version " + version);
        }
    }
}
