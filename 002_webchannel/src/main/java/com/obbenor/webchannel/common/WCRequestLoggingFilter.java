/*
 * Servlet filter that logs a START line before the rest of the chain runs and an END line with the
 * elapsed time after it. init reads the logAll flag and the suffix list from init parameters, and
 * doFilter asks accept whether to log each request. logStart and logEnd share state only through a
 * StopWatch stored as a request attribute. logEnd runs in a finally block, so the END line is
 * written even when the chain throws.
 */
package com.obbenor.webchannel.common;

import com.obbenor.webchannel.utilities.StopWatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Logging filter that logs the start/end and the duration of each request.
 * 
 * Configurable via initialization parameters ( in web.xml, see below )
 * 
 * logAll      : boolean. if set to 'true' then will log all requests, otherwise will only log
 *               requests whose URL ends with one of the configured suffixes
 * suffixes    : comma separated list of URL suffixes, defaults to .action, .do
 * 
 * <filter>
 *  <filter-name>WCRequestLoggingFilter</filter-name>
 *  <filter-class>com.obbenor.webchannel.common.WCRequestLoggingFilter</filter-class>
 *  <init-param>
 *    <param-name>logAll</param-name>
 *    <param-value>false</param-value>
 *  </init-param>
 *  <init-param>
 *  	<param-name>suffixes</param-name>
 *  	<param-value>.action, .do</param-value>
 *   </init-param>
 * </filter>
 */
public class WCRequestLoggingFilter implements Filter {

    private static final Logger log = Logger.getLogger(WCRequestLoggingFilter.class);

    private static final String SWC_REQUEST_STOPWATCH = "swc.request.stopwatch";

    private boolean logAll = false;
    
    private List<String> suffixes = new ArrayList<String>();

    public void init(FilterConfig filterConfig) throws ServletException {
        if (log.isDebugEnabled()) {
            log.debug("> init");
        }

        logAll = getBooleanInitParameter(filterConfig, "logAll", logAll);
        log.info("logAll=" + logAll);
        
        // The defaults go into the field list first; if the suffixes parameter is present,
        // getListInitParameter returns a new list and these defaults are replaced, not merged.
        suffixes.add(".action");
        suffixes.add(".do");
        suffixes = getListInitParameter(filterConfig, "suffixes", suffixes);
        log.info("suffixes=" + suffixes);
    }

	/**
	 * Splits on commas and trims each token, so " .action, .do" becomes [.action, .do]; an empty
	 * parameter value yields one empty suffix, which every URL ends with.
	 */
	private List<String> getListInitParameter(FilterConfig filterConfig, String key, List<String> defaultValue) {
		List<String> rv = defaultValue;
		String value = getInitParameter(filterConfig, key, null);
		if(value == null) {
			rv = defaultValue;
		} else {
			rv = new ArrayList<String>();
			String[] tokens = value.split(",");
			for (int i = 0; i < tokens.length; i++) {
				rv.add(tokens[i].trim());
			}
		}
		return rv;
	}

	private String getInitParameter(FilterConfig filterConfig, String key, String defaultValue) {
		String value = filterConfig.getInitParameter(key);
		if (value == null) {
		    value = defaultValue;
		}
		return value;
	}

	/**
	 * A missing parameter falls back to the default turned into text and parsed again;
	 * Boolean.valueOf gives true only for "true" in any case, so text like "yes" gives false
	 * rather than the default.
	 */
	private boolean getBooleanInitParameter(FilterConfig filterConfig, String key, boolean defaultValue) {
		String value = getInitParameter(filterConfig, key, ""+defaultValue);
		boolean rv = defaultValue;
		try {
		    rv = Boolean.valueOf(value);
		} catch (NumberFormatException e) {
		    rv = defaultValue;
		}
		return rv;
	}

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        // Requests that are not accepted pass straight through with no stopwatch and no log lines.
        if (accept(request, response)) {
	        this.logStart(request, response);
	        try {
	            chain.doFilter(request, response);
	        } finally {
	            this.logEnd(request, response);
	        }
        } else {
            chain.doFilter(request, response);        	
        }

    }

    /**
     * urlInfo is read before the stopwatch is stored; the finally still logs START, with url=null,
     * if the cast to HttpServletRequest throws.
     */
    protected void logStart(ServletRequest request, ServletResponse response) {
    	String urlInfo = null;
    	try {
    		urlInfo = ((HttpServletRequest) request).getServletPath();
    		StopWatch stopWatch = new StopWatch();
    		request.setAttribute(SWC_REQUEST_STOPWATCH, stopWatch);
    	} finally {
    		log.info("> START REQ, url="+urlInfo);    		
    	}
    }

    protected void logEnd(ServletRequest request, ServletResponse response) {
    	String urlInfo = null;
    	// delta stays -1 when no stopwatch attribute is on the request, so the END line then shows
    	// -1ms; otherwise it is whatever stopClick returns.
    	long delta = -1;
    	try {
    		urlInfo = ((HttpServletRequest) request).getServletPath();
    		StopWatch stopWatch = (StopWatch) request.getAttribute(SWC_REQUEST_STOPWATCH);
    		if (stopWatch != null) {
    			delta = stopWatch.stopClick();
    		}
    	} finally {
    		log.info("< END REQ, url="+urlInfo+", "+delta+"ms");
    	}
    }

    protected boolean accept(ServletRequest request, ServletResponse response) {
    	
    	if ( logAll ) {
    	    return true;
    	} else {
	    	
	        // With logAll off, a non-HTTP request is rejected, because the suffix test needs the
	        // HTTP request URL.
	        if (request != null && !(request instanceof HttpServletRequest) ) {
	            return false;
	        }
	        
	        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
	        StringBuffer url = httpServletRequest.getRequestURL();
	        if (url == null) {
	            return false;
	        }
	        
	        return accept(url.toString());
    	}
    }

    /**
     * Returns true on the first suffix matched; endsWith is case-sensitive, so "CART.ACTION" is
     * not matched by ".action".
     */
    protected boolean accept(String string) {
        if (log.isDebugEnabled()) {
            log.debug("string=" + string);
        }

        boolean rv = false;

        for (String suffix : suffixes) {
			if (string.endsWith(suffix)) {
			    rv = true;
			    break;
			}
		}
        
        if (log.isDebugEnabled()) {
            log.debug("url=" + string + ", accept=" + rv);
        }
        return rv;
    }

    public void destroy() {
        if (log.isDebugEnabled()) {
            log.debug("> destroy");
        }
    }
}
