// Stand-in for the UI framework's context helper: one SCUIContext per request, kept as a request attribute.
package com.obbenor.ui.web.framework.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIContextHelper {

    private static final String UI_CONTEXT = "SCUI_CONTEXT";

    public static SCUIContext getUIContext(HttpServletRequest request, HttpServletResponse response) {
        SCUIContext ctx = (SCUIContext) request.getAttribute(UI_CONTEXT);
        if (ctx == null) {
            ctx = new SCUIContext(request, response);
            request.setAttribute(UI_CONTEXT, ctx);
        }
        return ctx;
    }
}
