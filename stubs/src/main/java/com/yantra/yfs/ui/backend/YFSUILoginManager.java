// Stand-in for the platform's console login settings, read from the yfs properties.
package com.yantra.yfs.ui.backend;

import com.yantra.yfs.core.YFSSystem;

public class YFSUILoginManager {

    private static final YFSUILoginManager instance = new YFSUILoginManager();

    public static YFSUILoginManager getInstance() {
        return instance;
    }

    public String getJavaPluginCodebase() {
        return YFSSystem.getProperty("yfs.ui.javaplugin.codebase");
    }

    public String getJavaPluginClassid() {
        return YFSSystem.getProperty("yfs.ui.javaplugin.classid");
    }

    public String getJavaPluginClassidForHSDE() {
        return YFSSystem.getProperty("yfs.ui.javaplugin.classid.hsde");
    }

    // Passwords are kept by the application unless yfs.ui.password.maintained is N.
    public boolean isPasswordMaintained() {
        return !"N".equals(YFSSystem.getProperty("yfs.ui.password.maintained"));
    }

    public String getAnalyticsReportNetUrl() {
        return YFSSystem.getProperty("yfs.analytics.reportnet.url");
    }

    public String getAnalyticsNameSpace() {
        return YFSSystem.getProperty("yfs.analytics.namespace");
    }

    public String getAnalyticsUrl() {
        return YFSSystem.getProperty("yfs.analytics.url");
    }
}
