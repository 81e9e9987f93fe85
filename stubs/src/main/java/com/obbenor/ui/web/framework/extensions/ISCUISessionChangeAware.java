// Stand-in for the UI framework's session-change listener: says what a login carries into the new session.
package com.obbenor.ui.web.framework.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.listeners.SCUISessionChangeData;

public interface ISCUISessionChangeAware {

    SCUISessionChangeData handleSessionChange(SCUIContext ctx);

    SCUISessionChangeData handleSessionChange(SCUIContext ctx, boolean hasUserChanged);
}
