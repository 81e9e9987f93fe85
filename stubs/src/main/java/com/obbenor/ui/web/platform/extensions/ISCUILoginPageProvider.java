// Stand-in for the UI framework's login page provider.
package com.obbenor.ui.web.platform.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIProvider;

public interface ISCUILoginPageProvider extends ISCUIProvider {

    String getLoginPage(SCUIContext ctx);
}
