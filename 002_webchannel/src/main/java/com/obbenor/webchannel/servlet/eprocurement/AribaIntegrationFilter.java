/*
 * Reads the body of each incoming request as UTF-8, parses it into a DOM Document, and passes it
 * down the chain as the request attribute aribaRequestMessage. It also sets aribaRequestStatus to
 * SUCCESS or FAILURE. The chain goes on whether parsing succeeded or failed, so later code must
 * check the status or the attribute instead of assuming a document is there.
 */
package com.obbenor.webchannel.servlet.eprocurement;

import com.obbenor.webchannel.utilities.WCIntegrationXMLUtils;
import com.yantra.yfc.util.YFCCommon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * A Filter that parses an incoming cXML request and passes it on to
 * AribaIntegrationServlet as a request attribute.
 */
public class AribaIntegrationFilter implements Filter {

    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(AribaIntegrationFilter.class);

    public void init(FilterConfig filterCfg)
            throws ServletException {
    }

    public void destroy() {
    }

    @SuppressWarnings("deprecation")
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        if (log.isDebugEnabled()) {
            logDebug("******** > AribaIntegrationFilter.doFilter - requestURL="
                    + ((HttpServletRequest) request).getRequestURL());
        }

        try {

            // The bytes are decoded as UTF-8, whatever charset the request declares.
            BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            // Save the request to be parsed in the servlet
            Document aribaRequestMessage = WCIntegrationXMLUtils.parse(in);
            // A void parse result, like any exception below, sets only the FAILURE status and no
            // message attribute.
            if (!YFCCommon.isVoid(aribaRequestMessage)) {
                request.setAttribute("aribaRequestMessage", aribaRequestMessage);
                request.setAttribute("aribaRequestStatus", "SUCCESS");
            } else
                request.setAttribute("aribaRequestStatus", "FAILURE");
        } catch (IOException ioe) {
            logError("Exception while reading the incomming Ariba message:" + ioe.getMessage(), ioe);
            request.setAttribute("aribaRequestStatus", "FAILURE");
        } catch (Throwable t) {
            logError("Exception while reading the incomming Ariba message:" + t.getMessage(), t);
            request.setAttribute("aribaRequestStatus", "FAILURE");
        }

        if (log.isDebugEnabled()) {
            logDebug("******** < AribaIntegrationFilter.doFilter");
        }

        chain.doFilter(request, response);
    }

    /**
     * These helpers prefix every entry with Ariba-eProcurement:, which matches the servlet's
     * helpers so the two sources line up in the log.
     */
    public static void logError(String s) {
        log.error("Ariba-eProcurement:" + s);
    }

    public static void logError(String s, Throwable t) {
        log.error("Ariba-eProcurement:" + s, t);
    }

    public static void logInfo(String s) {
        log.info("Ariba-eProcurement:" + s);
    }

    public static void logDebug(String s) {
        log.debug("Ariba-eProcurement:" + s);
    }
}
