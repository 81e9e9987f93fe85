// Stand-in for the platform's console constants.
package com.yantra.yfc.ui.backend.util;

public class YFCUIBackendConsts {

    public static final String YFC_DEFAULT_INT_VALUE = "0";
}
