/*
 * Tests get fake servlet objects built as dynamic proxies, and storefront context builders made
 * from them, so that they can run without a container. One ServletContext is created and the test
 * mashups are loaded against it once, in the static initializer. session() exposes that context
 * through getServletContext, and context() and buyer() wrap a new request and response around
 * whatever session they are given.
 */
package com.obbenor.webchannel;

import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.webchannel.core.IWCContextBuilder;
import com.obbenor.webchannel.core.context.WCContextHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet API doubles (attributes kept in maps, a few fixed answers) and storefront contexts over them, with the
 * test mashups loaded.
 */
public class TestContexts {

    /**
     * Every session shares this context, so the mashups loaded once are seen by all contexts; with
     * no fixed answers, its non-attribute getters return null.
     */
    private static final ServletContext SERVLET_CONTEXT = fake(ServletContext.class, new HashMap<String, Object>());

    static {
        // Runs once at class load, before any test can reach session(); resources the fake is
        // asked for come from the test classpath through TestContexts.class.
        SCUIMashupHelper.loadMashupXml("/mashupxmls/projclasses-test.xml", SERVLET_CONTEXT);
    }

    public static HttpSession session() {
        // Each call makes a fresh attribute map, so two sessions share only the servlet context.
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("getServletContext", SERVLET_CONTEXT);
        return fake(HttpSession.class, answers);
    }

    /** A new request in the session of buyer1 of customer ACME on storefront DefaultSF. */
    public static IWCContextBuilder buyer(HttpSession session) {
        IWCContextBuilder ctx = context(session);
        ctx.setStorefrontId("DefaultSF");
        // Here the customer master organization is the storefront itself.
        ctx.setCustomerMstrOrg("DefaultSF");
        ctx.setCustomerId("ACME");
        ctx.setCustomerContactId("buyer1");
        return ctx;
    }

    public static IWCContextBuilder context(HttpSession session) {
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("getSession", session);
        answers.put("getLocale", Locale.US);
        // The path that request-based URLs start with, such as a storefront logo under
        // "/swc/swc/images/logo/DefaultSF/".
        answers.put("getContextPath", "/swc");
        return WCContextHelper.getBuilder(fake(HttpServletRequest.class, answers),
                fake(HttpServletResponse.class, new HashMap<String, Object>()));
    }

    /**
     * Attributes live in a map owned by each proxy, and every other method answers by its name
     * from answers, ignoring arguments; a name missing from answers returns null.
     */
    private static <T> T fake(Class<T> type, final Map<String, Object> answers) {
        final Map<Object, Object> attributes = new HashMap<Object, Object>();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] a) {
                String n = m.getName();
                if (n.equals("getAttribute")) {
                    return attributes.get(a[0]);
                } else if (n.equals("setAttribute") && a[1] != null) {
                    attributes.put(a[0], a[1]);
                } else if (n.equals("setAttribute") || n.equals("removeAttribute")) {
                    attributes.remove(a[0]);
                } else if (n.equals("getResourceAsStream")) {
                    return TestContexts.class.getResourceAsStream((String) a[0]);
                } else if (n.equals("equals")) {
                    // Identity equality and hash let proxies serve as map keys and be compared.
                    return proxy == a[0];
                } else if (n.equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                // Boolean methods answer false, since returning null for a primitive boolean would
                // fail on unboxing.
                return m.getReturnType() == boolean.class ? Boolean.FALSE : answers.get(n);
            }
        }));
    }
}
