// Stand-in for the UI framework's session-change data: the attributes a login carries into the new session.
package com.obbenor.ui.web.framework.listeners;

import java.util.LinkedHashMap;
import java.util.Map;

public class SCUISessionChangeData {

    private final Map<String, Object> sessionMap = new LinkedHashMap<String, Object>();

    public void putInSessionMap(String name, Object value) {
        sessionMap.put(name, value);
    }

    public Map<String, Object> getSessionMap() {
        return sessionMap;
    }
}
