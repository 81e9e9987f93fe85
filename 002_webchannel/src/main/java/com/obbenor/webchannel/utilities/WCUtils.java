package com.obbenor.webchannel.utilities;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;

import java.net.MalformedURLException;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Small helpers shared by the actions: the error shown on the page and the storefront logo.
 */
public class WCUtils {

    private static final Logger log = Logger.getLogger(WCUtils.class);

    /** Read by WCAction.getSummaryErrorMessage. */
    public static final String ERROR_MESSAGE_ATTR = "WC_ERROR_MSG";
    public static final String EXCEPTION_ATTR = "SCUI_EXCEPTION_ATTR";
    /** The local-session key Header caches the logo under too. */
    private static final String SF_LOGO = "SF_THEME_LOGO";

    public static void setErrorInContext(IWCContext ctx, String message) {
        setErrorInContext(ctx, message, null);
    }

    /**
     * Keeps the exception for the page; an API error then shows its error code.
     */
    public static void setErrorInContext(IWCContext ctx, Exception e) {
        setErrorInContext(ctx, null, e);
    }

    public static void setErrorInContext(IWCContext ctx, String message, Exception e) {
        SCUIContext uiCtx = ctx.getSCUIContext();
        // A null message or exception leaves any earlier value in place, so nothing set before is
        // cleared.
        if (message != null) {
            uiCtx.replaceAttribute(ERROR_MESSAGE_ATTR, message);
        }
        if (e != null) {
            uiCtx.replaceAttribute(EXCEPTION_ATTR, e);
        }
    }

    /**
     * The ErrorCode of the first Error of an &lt;Errors&gt; document (or of the Error itself), "" when there is none.
     */
    public static String getErrorCodeFromErrorXML(Node errorXML) {
        // The node must be an Element or null, or the cast throws a ClassCastException.
        Element error = (Element) errorXML;
        if (error != null && !"Error".equals(error.getNodeName())) {
            // getElementsByTagName searches all descendants, not only children. When there is no
            // Error, item(0) is null and the result is "".
            error = (Element) error.getElementsByTagName("Error").item(0);
        }
        return error == null ? "" : error.getAttribute("ErrorCode");
    }

    /**
     * The storefront's logo: logo-&lt;theme&gt;.gif where the webapp has one for the theme, else logo.gif, cached
     * in the local session as Header does.
     */
    public static String getSFLogoURL(IWCContext ctx, ServletContext servletContext) {
        String logo = (String) ctx.getWCAttribute(SF_LOGO, WCAttributeScope.LOCAL_SESSION);
        // An empty cached value counts as not cached.
        if (logo != null && logo.length() > 0) {
            return logo;
        }
        String dir = "/swc/images/logo/" + ctx.getStorefrontId();
        String theme = ctx.getStorefrontThemeId();
        String file = "/logo.gif";
        try {
            // getResource returns null when the webapp has no such file. A void theme goes
            // straight to logo.gif.
            if (theme != null && theme.length() > 0 && servletContext.getResource(dir + "/logo-" + theme + ".gif") != null) {
                file = "/logo-" + theme + ".gif";
            }
        } catch (MalformedURLException e) {
            // A malformed path falls back to logo.gif instead of failing the page.
            log.warn("Bad logo path for theme " + theme, e);
        }
        // The cached value already includes the request's context path.
        logo = ctx.getSCUIContext().getRequest().getContextPath() + dir + file;
        ctx.setWCAttribute(SF_LOGO, logo, WCAttributeScope.LOCAL_SESSION);
        return logo;
    }
}
