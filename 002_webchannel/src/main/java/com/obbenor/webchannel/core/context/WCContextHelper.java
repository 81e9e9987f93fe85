package com.obbenor.webchannel.core.context;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.IWCContextBuilder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 *         WCContextHelper is used to create and return the Builder for the WC context.
 */
public class WCContextHelper {

    /**
     * Retrieves an instance of the builder for the wC context. If none exists in the current request, a new instance is
     * created.
     *
     * @param request
     *            the current request object
     * @param response
     *            the response object
     * @return the builder
     */
    public static IWCContextBuilder getBuilder(HttpServletRequest request, HttpServletResponse response) {

        // If present, then use the existing one.
        Object obj = request.getAttribute("WC_CONTEXT_BUILDER");

        // since the existing context is at the request level, it is not necessary
        // to lookup the session context to find a builder
        // already created.
        if (obj != null) {
            // A request keeps a single builder, so later calls in the same request share state and
            // its SCUI context.
            return (IWCContextBuilder) obj;
        }

        // The SCUI context is bound when the builder is created; it is not refreshed if the
        // request's context changes later.
        SCUIContext scuiCtx = SCUIContextHelper.getUIContext(request, response);

        IWCContextBuilder builder = new WCContext(scuiCtx);

        request.setAttribute("WC_CONTEXT_BUILDER", builder);

        return builder;

    }

    /**
     * Store the WC Context builder instance in the request context. Replaces existing one, if any.
     *
     * @param request
     *            the request instance
     * @param builder
     *            the builder instance to be placed in the context
     */
    public static void setBuilder(HttpServletRequest request, IWCContextBuilder builder) {
        request.setAttribute("WC_CONTEXT_BUILDER", builder);
    }

    /**
     * Resets the builder instance in the request context, if it exists, else does nothing.
     *
     * @param request
     *            the request instance
     */
    public static void resetBuilder(HttpServletRequest request) {
        // If present, then use the existing one.

        Object obj = request.getAttribute("WC_CONTEXT_BUILDER");

        IWCContextBuilder builder = null;

        if (obj != null) { // means it is already there...
            // Only an existing builder is reset; with none present the request is left unchanged
            // rather than given a new builder.
            builder = (IWCContextBuilder) obj;
            builder.reset();
            request.setAttribute("WC_CONTEXT_BUILDER", builder);
        }
    }

    /**
     * Gets an instance of the immutable web channel context.
     *
     * @param request
     *            the request
     * @return an instance of the web channel context or null, if not found.
     */
    public static IWCContext getWCContext(HttpServletRequest request) {

        Object obj = request.getAttribute("WC_CONTEXT_BUILDER");

        // instanceof also handles a missing attribute, so null is returned both when nothing is
        // stored and when the stored object is not an IWCContext.
        if (obj instanceof IWCContext) {
            return (IWCContext) obj;
        } else {
            return null;
        }

    }

    /**
     * Gets the builder.
     *
     * @param scuiCtx
     *            the ui context
     * @return the builder
     */
    public static IWCContextBuilder getBuilder(SCUIContext scuiCtx) {

        // Always makes a fresh, uncached builder; it is not stored in the request, so nothing is
        // shared with getBuilder(request, response).
        IWCContextBuilder builder = new WCContext(scuiCtx);

        return builder;
    }

}
