// Stand-in for the UI framework's platform utilities: the login entry and the providers web.xml names.
package com.obbenor.ui.web.platform.utils;

import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.obbenor.ui.web.framework.extensions.ISCUIProvider;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.platform.extensions.ISCUIRequestValidator;
import com.obbenor.ui.web.platform.security.SCUIAuthenticationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.w3c.dom.Document;

public class SCUIPlatformUtils {

    // Context-params naming the provider classes.
    public static final String AUTHENTICATION_PROVIDER = "scui-authentication-provider";
    public static final String POST_AUTHENTICATION_PROVIDER = "scui-post-authentication-provider";
    public static final String LOGIN_PAGE_PROVIDER = "scui-login-page-provider";
    public static final String HOME_PAGE_PROVIDER = "scui-home-page-provider";
    public static final String AUTO_GUEST_LOGIN_PROVIDER = "scui-auto-guest-login-provider";
    public static final String REQUEST_VALIDATOR = "scui-request-validator";
    public static final String GUEST_USER_PROVIDER = "scui-guest-user-provider";

    // Request attribute carrying a login input to SCUIAuthenticationProvider.authenticate.
    public static final String LOGIN_INPUT = "SCUI_LOGIN_INPUT";

    private static final String PROVIDERS = "SCUI_PROVIDERS";

    // Logs in with <Login LoginID Password/> as the login form does (the e-procurement servlet).
    public static SCUISecurityResponse login(Document login, SCUIContext ctx) {
        ctx.setAttribute(LOGIN_INPUT, login);
        try {
            return login(ctx);
        } finally {
            ctx.removeAttribute(LOGIN_INPUT);
        }
    }

    // A login: the authentication provider, then the request validator's handleLogin and the
    // post-authentication provider (which sets up the user's customer context).
    public static SCUISecurityResponse login(SCUIContext ctx) {
        ServletContext sc = ctx.getServletContext();
        SCUISecurityResponse response = ((SCUIAuthenticationProvider) getProvider(sc, AUTHENTICATION_PROVIDER, SCUIAuthenticationProvider.class)).authenticate(ctx);
        if (response.getReturnStatus()) {
            ISCUIRequestValidator validator = (ISCUIRequestValidator) getProvider(sc, REQUEST_VALIDATOR, null);
            if (validator != null) {
                validator.handleLogin(ctx);
            }
            ISCUIPostAuthenticationProvider post = (ISCUIPostAuthenticationProvider) getProvider(sc, POST_AUTHENTICATION_PROVIDER, null);
            if (post != null) {
                response = post.postAuthenticate(ctx);
            }
        }
        return response;
    }

    // The provider of the class the context-param names (else of defaultClass, else null),
    // created once per application and initialized.
    public static synchronized Object getProvider(ServletContext sc, String param, Class<?> defaultClass) {
        Map<String, Object> providers = providers(sc);
        if (!providers.containsKey(param)) {
            String className = sc.getInitParameter(param);
            Object p = null;
            try {
                if (className != null && className.trim().length() > 0) {
                    p = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader()).newInstance();
                } else if (defaultClass != null) {
                    p = defaultClass.newInstance();
                }
            } catch (Exception e) {
                throw new SCUIException("Cannot create the " + param + " " + className, e);
            }
            if (p instanceof ISCUIRequestValidator) {
                ((ISCUIRequestValidator) p).init(sc);
            }
            if (p instanceof ISCUIProvider) {
                ((ISCUIProvider) p).init();
            }
            providers.put(param, p);
        }
        return providers.get(param);
    }

    public static synchronized Collection<Object> getProviders(ServletContext sc) {
        return new ArrayList<Object>(providers(sc).values());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> providers(ServletContext sc) {
        Map<String, Object> providers = (Map<String, Object>) sc.getAttribute(PROVIDERS);
        if (providers == null) {
            providers = new HashMap<String, Object>();
            sc.setAttribute(PROVIDERS, providers);
        }
        return providers;
    }
}
