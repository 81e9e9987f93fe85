// Stand-in for the UI framework's utilities.
package com.obbenor.ui.web.framework.utils;

public class SCUIUtils {

    public static boolean isVoid(String s) {
        return s == null || s.trim().length() == 0;
    }
}
