// Stand-in for the UI framework's post-authentication provider: runs after a successful login.
package com.obbenor.ui.web.framework.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;

public interface ISCUIPostAuthenticationProvider extends ISCUIProvider {

    SCUISecurityResponse postAuthenticate(SCUIContext ctx);
}
