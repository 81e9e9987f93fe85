// Stand-in for the UI framework's per-request context: request, response, session and the user's state.
package com.obbenor.ui.web.framework.context;

import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.SCUITheme;
import com.obbenor.ui.web.framework.security.SCUISecurityContext;
import com.obbenor.ui.web.platform.localization.SCUILocale;
import com.yantra.yfc.util.YFCLocale;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

// The user's state lives in the session under these keys, so a context made early in a request
// sees what a later step of the same request stored.
public class SCUIContext {

    private static final String SECURITY_CONTEXT = "SCUI_SECURITY_CONTEXT";
    private static final String USER_PREFERENCES = "SCUI_USER_PREFERENCES";
    private static final String APP_SECURITY_CONTEXT = "SCUI_APP_SECURITY_CONTEXT";
    private static final String LOCAL_SESSION = "SCUI_LOCAL_SESSION";

    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public SCUIContext(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        // Home page providers cast the response to a wrapper.
        this.response = response instanceof HttpServletResponseWrapper ? response : new HttpServletResponseWrapper(response);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public HttpSession getSession() {
        return request.getSession();
    }

    public ServletContext getServletContext() {
        return request.getSession().getServletContext();
    }

    public SCUILocalSession getLocalSession() {
        HttpSession session = getSession();
        synchronized (session) {
            SCUILocalSession local = (SCUILocalSession) session.getAttribute(LOCAL_SESSION);
            if (local == null) {
                local = new SCUILocalSession();
                session.setAttribute(LOCAL_SESSION, local);
            }
            return local;
        }
    }

    public Object getAttribute(String name) {
        return request.getAttribute(name);
    }

    public void setAttribute(String name, Object value) {
        request.setAttribute(name, value);
    }

    public void replaceAttribute(String name, Object value) {
        request.setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        request.removeAttribute(name);
    }

    // Null while no user is logged in.
    public SCUISecurityContext getSecurityContext() {
        HttpSession session = request.getSession(false);
        return session == null ? null : (SCUISecurityContext) session.getAttribute(SECURITY_CONTEXT);
    }

    public void setSecurityContext(SCUISecurityContext securityContext) {
        getSession().setAttribute(SECURITY_CONTEXT, securityContext);
    }

    // Before a login sets them, the preferences have the request's locale and no theme.
    public SCUIUserPreferences getUserPreferences() {
        SCUIUserPreferences prefs = (SCUIUserPreferences) getSession().getAttribute(USER_PREFERENCES);
        if (prefs == null) {
            Locale l = request.getLocale();
            String code = l.getCountry().length() == 0 ? l.getLanguage() : l.getLanguage() + "_" + l.getCountry();
            prefs = new SCUIUserPreferences(new SCUILocale(YFCLocale.getYFCLocale(code)), new SCUITheme(null));
            getSession().setAttribute(USER_PREFERENCES, prefs);
        }
        return prefs;
    }

    public void setUserPreferences(SCUIUserPreferences prefs) {
        getSession().setAttribute(USER_PREFERENCES, prefs);
    }

    public Object getApplicationSecurityContext() {
        return getSession().getAttribute(APP_SECURITY_CONTEXT);
    }

    public void setApplicationSecurityContext(Object container) {
        getSession().setAttribute(APP_SECURITY_CONTEXT, container);
    }
}
