// Stand-in for the UI framework's session listener: tells the providers web.xml names that a session ended.
package com.obbenor.ui.web.platform.filters;

import com.obbenor.ui.web.framework.extensions.ISCUIProvider;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SCUISessionListener implements HttpSessionListener {

    public void sessionCreated(HttpSessionEvent event) {
        // providers hear only of ended sessions
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        for (Object provider : SCUIPlatformUtils.getProviders(event.getSession().getServletContext())) {
            if (provider instanceof ISCUIProvider) {
                ((ISCUIProvider) provider).sessionDestroyed(event);
            }
        }
    }
}
