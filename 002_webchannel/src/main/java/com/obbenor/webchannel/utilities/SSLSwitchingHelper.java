/*
 * Builds absolute action URLs that can switch between http and https, and reports whether that
 * switching is turned on. A URL takes its scheme from the caller, its host from a configured
 * server name or else the request, and its port from the property for that scheme. The enabled
 * flag is read once, cached in a static field and reused after that. The port getters parse the
 * same port properties as integers and return 0 when a value is missing or invalid.
 */
package com.obbenor.webchannel.utilities;

import com.obbenor.webchannel.core.IWCContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Helper class for generating URLs that incorporate the logic to switch
 * to/from SSL.  At this time, we just save the http and https ports for
 * the specified servername, we DO NOT support different servernames for
 * http and https.
 * 
 */
public class SSLSwitchingHelper {

    public static final String HTTP_SCHEME  = "http";
    public static final String HTTPS_SCHEME = "https";

    private static final Logger log             = Logger.getLogger(SSLSwitchingHelper.class);
    /**
     * Null means the flag has not been read yet; the first call sets it, so later changes to the
     * properties are not picked up.
     */
    private static       Boolean SSL_SWITCHING_ENABLED = null;
    private static       String  PROP_SSL_SWITCHING    = "swc.ssl-switching.enabled";
    private static       String  PROP_SERVERNAME       = "swc.url.servername";
    private static       String  PROP_HTTP_PORT        = "swc.url.http.port";
    private static       String  PROP_HTTPS_PORT       = "swc.url.https.port";

    public static boolean isSSLSwitchingEnabled() {
        if (SSL_SWITCHING_ENABLED == null) {
            synchronized (SSLSwitchingHelper.class){
                if (SSL_SWITCHING_ENABLED == null) {
                    // A JVM system property wins over the application properties; an empty one
                    // counts as unset and falls back to SWCProperties.
                    String s = System.getProperty(PROP_SSL_SWITCHING);
                    if (s == null || s.length()==0) {
                        s = SWCProperties.getProperty(PROP_SSL_SWITCHING);
                    }
                    // Only a value starting with Y or y enables switching: "yes" gives true, while
                    // "true", "1" or a missing value give false.
                    if (s!=null && (s.startsWith("Y") || s.startsWith("y"))) {
                        SSL_SWITCHING_ENABLED = Boolean.TRUE;
                    } else {
                        SSL_SWITCHING_ENABLED = Boolean.FALSE;
                    }
                }
            }
        }
        return SSL_SWITCHING_ENABLED;
    }

    public static int getHttpPort() {
        // Stays 0 when the property is missing or not a number; a bad value is also logged.
        int port = 0;
        String s = SWCProperties.getProperty(PROP_HTTP_PORT);
        if (s != null) {
            try {
                port = Integer.parseInt(s);
            } catch (NumberFormatException nfe) {
                log.error("Invalid http port configured - " + s);
                log.error(nfe);
            }
        }
        return port;
    }

    public static int getHttpsPort() {
        int port = 0;
        String s = SWCProperties.getProperty(PROP_HTTPS_PORT);
        if (s != null) {
            try {
                port = Integer.parseInt(s);
            } catch (NumberFormatException nfe) {
                log.error("Invalid https port configured - " + s);
                log.error(nfe);
            }
        }
        return port;
    }

    public static String getServername(HttpServletRequest request) {
        String name = SWCProperties.getProperty(PROP_SERVERNAME);
        if (name != null) {
            name = name.trim();
        }
        // A configured name is trimmed, and a blank one falls back to the host the request was
        // addressed to.
        if (name == null || name.length()==0) {
            name = request.getServerName();
        }
        return name;
    }

    public static String getServerPort(String scheme) {
        String port = "";
        // The scheme is compared ignoring case; any other scheme, including null, takes the https
        // port.
        if (HTTP_SCHEME.equalsIgnoreCase(scheme)) {
            port = SWCProperties.getProperty(PROP_HTTP_PORT);
        } else {
            port = SWCProperties.getProperty(PROP_HTTPS_PORT);
        }
        if (port != null) {
            port = port.trim();
        } else {
            // A missing port becomes an empty string, so generateURL leaves out the colon and the
            // port.
            port = "";
        }
        return port;
    }

    public static String generateURL(IWCContext context, String scheme, String namespace, String action, String params) {
        return generateURL(context.getSCUIContext().getRequest(), scheme, namespace, action, params);
    }

    public static String generateURL(HttpServletRequest request, String scheme, String namespace, String action, String params) {
        StringBuffer url = new StringBuffer(100);
        url.append(scheme).append("://").append(getServername(request));
        String port = getServerPort(scheme);
        if (port != null && port.length() > 0) {
            url.append(":").append(port);
        }
        url.append(request.getContextPath());
        url.append("/").append(namespace).append("/").append(action).append(".action");
        // With null params no '?' is added; params are appended exactly as given, with no
        // encoding.
        if (params != null) {
            url.append("?").append(params);
        }

        return url.toString();
    }

}
