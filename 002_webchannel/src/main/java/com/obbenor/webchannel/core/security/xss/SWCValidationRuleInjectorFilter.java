/*
 * Servlet filter that rebuilds all validation rules from their property files before passing each
 * request on, so changed files are picked up on the next request. It does this only when the
 * context parameter "wc-validation-property-refresh-required" is "true", in any letter case.
 */
package com.obbenor.webchannel.core.security.xss;

import com.yantra.yfc.util.YFCCommon;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This filter resets input-type specific validation rules if 'wc-validation-property-refresh-required' is set to True in web.xml.
 * This will enable validation properties to be modifiable at runtime.
 *
 */
public class SWCValidationRuleInjectorFilter implements Filter {

	
	public static final String VALIDATION_PROP_REFRESH_REQD_CONTEXT_PARAM = "wc-validation-property-refresh-required"; 
	
	public SWCValidationRuleInjectorFilter() {
	}

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    	// getSession() creates a session when the request has none, so every filtered request ends
    	// up with one.
    	ServletContext servletContext = ((HttpServletRequest)request).getSession().getServletContext();
		String isPropUpdateReqd = servletContext.getInitParameter(VALIDATION_PROP_REFRESH_REQD_CONTEXT_PARAM);
		if(!YFCCommon.isVoid(isPropUpdateReqd) && isPropUpdateReqd.equalsIgnoreCase("true")){
			// Rules are reloaded on every request while the flag is set, including the param-value
			// rules that loadAll goes on to load.
			SWCValidationRulesInjector ruleInjector = new SWCValidationRulesInjector(servletContext);
			ruleInjector.loadAll();
		}
        // Runs after any reload, so the request is validated against the rebuilt rules.
        chain.doFilter(request,response);
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }

}
