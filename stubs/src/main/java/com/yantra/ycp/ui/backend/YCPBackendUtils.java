// Stand-in for the server's application registry: application codes and their names.
package com.yantra.ycp.ui.backend;

import java.util.concurrent.ConcurrentHashMap;

public class YCPBackendUtils {

    private static final ConcurrentHashMap<String, String> apps = new ConcurrentHashMap<String, String>();

    public static void registerApp(String appCode, String appName) {
        apps.put(appCode, appName);
    }

    public static String getAppName(String appCode) {
        return apps.get(appCode);
    }
}
