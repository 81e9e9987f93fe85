// Stand-in for the UI framework's auto guest login provider: whether a request with no user logs the guest in.
package com.obbenor.ui.web.platform.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIProvider;

public interface ISCUIAutoGuestLoginProvider extends ISCUIProvider {

    boolean allowAutoGuestLogin(SCUIContext ctx);
}
