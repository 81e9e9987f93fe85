// Stand-in for the UI framework's guest user helper: the guest user provider web.xml names.
package com.obbenor.ui.web.platform.helpers;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.extensions.ISCUIGuestUserProvider;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;

public class SCUIGuestUserHelper {

    // The class in context-param scui-guest-user-provider, else the login id in context-param scui-guest-user.
    public static ISCUIGuestUserProvider getGuestUserProvider(SCUIContext ctx) {
        return (ISCUIGuestUserProvider) SCUIPlatformUtils.getProvider(ctx.getServletContext(),
            SCUIPlatformUtils.GUEST_USER_PROVIDER, ConfiguredGuestUserProvider.class);
    }

    public static class ConfiguredGuestUserProvider implements ISCUIGuestUserProvider {
        public String getGuestUser(SCUIContext ctx) {
            return ctx.getServletContext().getInitParameter("scui-guest-user");
        }
    }
}
