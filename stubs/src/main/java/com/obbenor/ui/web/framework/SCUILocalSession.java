// Stand-in for the UI framework's local session: a map of attributes kept in the HTTP session.
package com.obbenor.ui.web.framework;

import java.util.HashMap;
import java.util.Map;

public class SCUILocalSession {

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public synchronized Object getAttribute(String name) {
        return attributes.get(name);
    }

    // A null value removes the attribute, as for an HttpSession.
    public synchronized void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public synchronized void removeAttribute(String name) {
        attributes.remove(name);
    }
}
