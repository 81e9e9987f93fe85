/*
 * For HTTP requests that carry aribaFlag=Y, sets a long-lived cookie holding the servlet session
 * ID before passing the request on. When SSL switching is enabled, it also re-issues the secure UI
 * cookie. The cookie name comes from the servlet context init parameter
 * wc-ariba-session-identifier and falls back to JSESSIONID. Other requests go through unchanged.
 */
package com.obbenor.webchannel.servlet.eprocurement;

import com.obbenor.webchannel.core.IWCContextBuilder;
import com.obbenor.webchannel.core.context.WCContextHelper;
import com.obbenor.webchannel.core.wcaas.WCCookieManager;
import com.obbenor.webchannel.utilities.SSLSwitchingHelper;
import com.yantra.yfc.util.YFCCommon;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A Filter that, for Ariba requests (aribaFlag=Y), sets the session
 * identifier cookie on the response.
 */
public class AribaSessionIdentifierFilter implements Filter {

    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(AribaSessionIdentifierFilter.class);

    public void init(FilterConfig filterConfig)
            throws ServletException {
    }

    public void destroy() {
    }

    @SuppressWarnings("deprecation")
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        if (log.isDebugEnabled()) {
            log.debug("******** > AribaSessionIdentifierFilter.doFilter");
        }

        // Non-HTTP requests are passed on at once, because everything below needs the HTTP request
        // and response types.
        if (!(request instanceof HttpServletRequest)) {
            chain.doFilter(request, response);
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("requestURL=" + ((HttpServletRequest) request).getRequestURL());
        }

        try {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            IWCContextBuilder builder = WCContextHelper.getBuilder(httpRequest, httpResponse);
            String aribaRequestFlag = httpRequest.getParameter("aribaFlag");
            // Only the exact value Y triggers cookie handling; any other or missing value leaves
            // the response unchanged.
            if (!YFCCommon.isVoid(aribaRequestFlag) && YFCCommon.equals("Y", aribaRequestFlag)) {
                String sessionCookieIdentifier = builder.getSCUIContext().getServletContext().getInitParameter("wc-ariba-session-identifier");

                if (SSLSwitchingHelper.isSSLSwitchingEnabled()) {
                    String scUICookie = httpRequest.getParameter("SCUI_COOKIE");
                    String secureCookie = (String) builder.getSCUIContext().getSession().getAttribute("SCUI_COOKIE");

                    // The Secure HttpOnly cookie is written only when the SCUI_COOKIE request
                    // parameter equals the value held in the session; a missing parameter writes
                    // nothing.
                    if (!YFCCommon.isVoid(scUICookie)
                            && YFCCommon.equals(secureCookie, scUICookie)) {
                        //cookie value matches the one held in the session
                        String ctx = builder.getSCUIContext().getRequest().getContextPath();
                        // The path is the application's context path, so the browser sends the
                        // cookie only with requests under this application.
                        String header = "SCUI_COOKIE_NAME=" + secureCookie + "; path=" + ctx + ";Secure; HttpOnly";

                        //the cookie header is written directly
                        httpResponse.addHeader("Set-Cookie", header);
                    }
                }

                if (!YFCCommon.isVoid(sessionCookieIdentifier)) {
                    // The max age is 365 * 24 * 3600 = 31,536,000 seconds; getSession() creates a
                    // session if none exists, so an ID is available even on a first request.
                    WCCookieManager.setCookie(httpRequest, httpResponse, sessionCookieIdentifier, httpRequest.getSession().getId(), 365 * 24 * 3600); //1 year
                } else {
                    WCCookieManager.setCookie(httpRequest, httpResponse, "JSESSIONID", httpRequest.getSession().getId(), 365 * 24 * 3600); //1 year
                }
            }
        } catch (Throwable t) {
            // Any failure is wrapped in ServletException, and the chain is then not called for
            // this request.
            throw new ServletException("Exception in Session identification for Ariba", t);
        }
        chain.doFilter(request, response);
    }
}
