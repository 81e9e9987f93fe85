// Stand-in for the UI framework's session-change listener registry, fired when a login changes the session.
package com.obbenor.ui.web.framework.listeners;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUISessionChangeAware;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SCUISessionChangeListener {

    private static final List<ISCUISessionChangeAware> listeners = new CopyOnWriteArrayList<ISCUISessionChangeAware>();

    public static void addListener(ISCUISessionChangeAware listener) {
        listeners.add(listener);
    }

    // Asks every listener, while the old session is still there, and returns what to put in the new one.
    public static Map<String, Object> fireSessionChange(SCUIContext ctx, boolean hasUserChanged) {
        Map<String, Object> carried = new LinkedHashMap<String, Object>();
        for (ISCUISessionChangeAware l : listeners) {
            SCUISessionChangeData data = l.handleSessionChange(ctx, hasUserChanged);
            if (data != null) {
                carried.putAll(data.getSessionMap());
            }
        }
        return carried;
    }
}
