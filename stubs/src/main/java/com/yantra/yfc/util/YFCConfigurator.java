// Stand-in for the platform's configuration reader: the same properties as YFSSystem.
package com.yantra.yfc.util;

import com.yantra.yfs.core.YFSSystem;

public class YFCConfigurator {

    private static final YFCConfigurator instance = new YFCConfigurator();

    public static YFCConfigurator getInstance() {
        return instance;
    }

    public String getProperty(String name) {
        return YFSSystem.getProperty(name);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String v = getProperty(name);
        return v == null ? defaultValue : "true".equalsIgnoreCase(v.trim()) || "Y".equalsIgnoreCase(v.trim());
    }
}
