// Stand-in for the UI framework's home page provider: where a login lands.
package com.obbenor.ui.web.framework.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;

public interface ISCUIHomePageProvider {

    String getHomePagePath(SCUIContext ctx);
}
