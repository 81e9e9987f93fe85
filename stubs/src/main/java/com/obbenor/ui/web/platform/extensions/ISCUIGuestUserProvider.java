// Stand-in for the UI framework's guest user provider: the login id of the guest user.
package com.obbenor.ui.web.platform.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;

public interface ISCUIGuestUserProvider {

    String getGuestUser(SCUIContext ctx);
}
