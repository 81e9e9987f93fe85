// Stand-in for the UI framework's request validator: checks each request before it goes on.
package com.obbenor.ui.web.platform.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIProvider;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;

import javax.servlet.ServletContext;

public interface ISCUIRequestValidator extends ISCUIProvider {

    void init(ServletContext servletContext);

    SCUISecurityResponse validate(SCUIContext ctx);

    void handleLogin(SCUIContext ctx);
}
