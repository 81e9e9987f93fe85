// Stand-in for the UI framework's request filter: builds the SCUIContext, validates the request and logs users in.
package com.obbenor.ui.web.platform.filters;

import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIHomePageProvider;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.extensions.ISCUIAutoGuestLoginProvider;
import com.obbenor.ui.web.platform.extensions.ISCUILoginPageProvider;
import com.obbenor.ui.web.platform.extensions.ISCUIRequestValidator;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Per request: the parameters and the URI through the application's validation rules; the request
 * validator; the login POST (context-param scui_login_post_url) logs the form's user in and redirects
 * to the home page; a request with no user logs the guest in where the auto guest login provider
 * allows it and goes on, else it is forwarded to the login page.
 */
public class SCUIRequestFilter implements Filter {

    private ServletContext servletContext;

    public void init(FilterConfig config) {
        servletContext = config.getServletContext();
    }

    public void destroy() {
        // the providers live as long as the application
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        if (!valid(req, (HttpServletResponse) response)) {
            return;
        }
        SCUIContext ctx = SCUIContextHelper.getUIContext(req, (HttpServletResponse) response);

        ISCUIRequestValidator validator = (ISCUIRequestValidator) provider(SCUIPlatformUtils.REQUEST_VALIDATOR);
        if (validator != null) {
            SCUISecurityResponse valid = validator.validate(ctx);
            if (!valid.getReturnStatus()) {
                go(ctx, valid.getForwardURL());
                return;
            }
        }

        String path = req.getRequestURI().substring(req.getContextPath().length());
        if ("POST".equals(req.getMethod()) && path.equals(servletContext.getInitParameter("scui_login_post_url"))) {
            if (login(ctx) && !ctx.getResponse().isCommitted()) {
                // The home page path is relative to the application; none means its root.
                ISCUIHomePageProvider homeProvider = (ISCUIHomePageProvider) provider(SCUIPlatformUtils.HOME_PAGE_PROVIDER);
                String home = homeProvider == null ? null : homeProvider.getHomePagePath(ctx);
                ctx.getResponse().sendRedirect(home == null ? req.getContextPath() + "/" : home.startsWith("/") ? req.getContextPath() + home : home);
            }
            return;
        }

        if (ctx.getSecurityContext() == null) {
            ISCUIAutoGuestLoginProvider autoGuest = (ISCUIAutoGuestLoginProvider) provider(SCUIPlatformUtils.AUTO_GUEST_LOGIN_PROVIDER);
            if (autoGuest == null || !autoGuest.allowAutoGuestLogin(ctx)) {
                go(ctx, loginPage(ctx));
                return;
            }
            ctx.setAttribute("IS_GUEST_LOGIN", Boolean.TRUE);
            try {
                if (!login(ctx) || ctx.getResponse().isCommitted()) {
                    return;
                }
            } finally {
                ctx.removeAttribute("IS_GUEST_LOGIN");
            }
        }
        chain.doFilter(request, response);
    }

    // Each parameter name, each value (under the rule named after its parameter) and the URI; a refused one is
    // answered 400 with the rule's message.
    private boolean valid(HttpServletRequest req, HttpServletResponse res) throws IOException {
        SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
        try {
            for (Enumeration<?> names = req.getParameterNames(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                helper.getValid("HTTP parameter name", name, null, "HTTPParameterName", req, res);
                for (String value : req.getParameterValues(name)) {
                    helper.getValid("HTTP parameter value (Name:" + name + ")", value, name, "HTTPParameterValue", req, res);
                }
            }
            helper.getValid("HTTP URI", req.getRequestURI(), null, "HTTPURI", req, res);
            return true;
        } catch (SCValidationException e) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getUserMessage());
            return false;
        }
    }

    // A login (SCUIPlatformUtils.login); on a failure the request is forwarded to the failing step's
    // forward URL, else to the login page, and false is returned.
    private boolean login(SCUIContext ctx) throws IOException, ServletException {
        SCUISecurityResponse response = SCUIPlatformUtils.login(ctx);
        if (!response.getReturnStatus()) {
            go(ctx, response.getForwardURL() != null ? response.getForwardURL() : loginPage(ctx));
        }
        return response.getReturnStatus();
    }

    private String loginPage(SCUIContext ctx) {
        ISCUILoginPageProvider provider = (ISCUILoginPageProvider) provider(SCUIPlatformUtils.LOGIN_PAGE_PROVIDER);
        return provider == null ? null : provider.getLoginPage(ctx);
    }

    private Object provider(String param) {
        return SCUIPlatformUtils.getProvider(servletContext, param, null);
    }

    // A path of this application is forwarded to, any other URL redirected to; no URL at all is a 403.
    private void go(SCUIContext ctx, String url) throws IOException, ServletException {
        if (ctx.getResponse().isCommitted()) {
            return;
        }
        if (url == null) {
            ctx.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN);
        } else if (url.startsWith("/")) {
            ctx.getRequest().getRequestDispatcher(url).forward(ctx.getRequest(), ctx.getResponse());
        } else {
            ctx.getResponse().sendRedirect(url);
        }
    }
}
