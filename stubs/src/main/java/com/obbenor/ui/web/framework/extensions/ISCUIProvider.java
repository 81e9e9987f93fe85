// Stand-in for the UI framework's provider life cycle: init() once when the host creates the provider, sessionDestroyed() for each ended session.
package com.obbenor.ui.web.framework.extensions;

import javax.servlet.http.HttpSessionEvent;

public interface ISCUIProvider {

    void init();

    void sessionDestroyed(HttpSessionEvent event);
}
