/*
 * Guards Struts actions by resource id before they run. intercept lets the action through at once
 * in any of these cases: error mode, an action that does not expose a resource id, an empty
 * resource id, or an action that gives no web channel context. Otherwise it asks
 * ResourceAccessAuthorizer. A denied guest gets the "AuthorizationRequired" result, and for a GET
 * request the URL is saved in the local session for after login. A denied logged-in user gets an
 * error set in the context and the "AuthorizationFailure" result.
 */
package com.obbenor.webchannel.core.wcaas;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.IWCContextAware;
import com.obbenor.webchannel.core.IWCResourceIdAware;
import com.obbenor.webchannel.utilities.WCUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.views.util.UrlHelper;

/**
 * Struts interceptor for performing authorization on all Struts actions
 */
public class WCAuthorizationInterceptor extends AbstractInterceptor {

	private static final Logger log = Logger.getLogger(WCAuthorizationInterceptor.class);

	/**
	 * 
	 * @see com.opensymphony.xwork2.interceptor.AbstractInterceptor#intercept(com.opensymphony.xwork2.ActionInvocation)
	 */
	public String intercept(ActionInvocation invocation)  throws Exception {

		Object actionClass = invocation.getAction();
		if (log.isDebugEnabled()) {
			log.debug(" > WCAuthorizationInterceptor");
			log.debug(" Action Name = " + invocation.getInvocationContext().getName());
			log.debug(" Action Class = " + actionClass.getClass().getName());
		}

		HttpServletRequest request = ServletActionContext.getRequest();
		String errorMode = (String) request.getAttribute("_WC_ErrorMode_");
		// Requests already marked for error handling skip the check, so rendering an error is not
		// blocked by it.
		if (errorMode != null && errorMode.equals("TRUE")) {
			// For Error Mode
			return invocation.invoke();
		}

		if (!(actionClass instanceof IWCResourceIdAware)) {
			if (log.isDebugEnabled()) {
				log.debug("Action class is not IWCResourceIdAware - skipping auth check");
			}
			return invocation.invoke();
		}

		IWCResourceIdAware resourceAware = (IWCResourceIdAware) actionClass;
		String resourceId = resourceAware.getResourceId();
		if(log.isDebugEnabled()) {
			log.debug(" ResourceId: [" + resourceId + "]");
		}
		// A null or empty resource id means the action is not protected.
		if (resourceId == null || resourceId.length() == 0) {
			// No resourceId
			return invocation.invoke();
		}

		if (!(actionClass instanceof IWCContextAware)) {
			if (log.isDebugEnabled()) {
				log.debug("Action class is not IWCContextAware - skipping auth check");
			}
			return invocation.invoke();
		}

		IWCContextAware ctxtAware = (IWCContextAware) invocation.getAction();
		IWCContext wcContext = ctxtAware.getWCContext();
		String loginId = wcContext.getLoggedInUserId();

		ResourceAccessAuthorizer authorizer = ResourceAccessAuthorizer.getInstance();
		boolean isAuthorized = authorizer.isAuthorized(loginId, resourceId, wcContext);

		if (!isAuthorized) {

			if (wcContext.isGuestUser()) {
				HttpServletRequest httpRequest = wcContext.getSCUIContext().getRequest();
				HttpServletResponse httpResponse = wcContext.getSCUIContext().getResponse();

				// Only GET requests are saved, because the stored URL is later used as a redirect,
				// which cannot replay a POST body.
				if(isGetMethod(httpRequest)) {

					String redirectURL = getURL(httpRequest, httpResponse);
					if(log.isDebugEnabled()) {
						log.debug("RedirectURL = " + redirectURL);
					}
					// Stored under the name from the "URLRedirectParamName" init parameter, the
					// same key WCAuthenticationProvider reads and re-encodes after login.
					String redirectParamName = wcContext.getSCUIContext().getServletContext().getInitParameter("URLRedirectParamName");
					wcContext.getSCUIContext().getLocalSession().setAttribute(redirectParamName, redirectURL);
				}

				log.warn("Authorization required: ResourceId=" + resourceId);
				// Returned instead of invoking the action, so the action does not run. The string
				// must match a result configured for the action.
				return "AuthorizationRequired";
			}
			else {
				log.warn("Authorization failed: ResourceId=" + resourceId);
				WCUtils.setErrorInContext(wcContext, "Not Authorized!");
				return "AuthorizationFailure";	
			}
		}

		if(log.isDebugEnabled()) {
			log.debug("Authorized for current action: ResourceId=" + resourceId);
		}
		return invocation.invoke();
	}

	private boolean isGetMethod(HttpServletRequest request) {
		return ("GET".equals(request.getMethod()));
	}

	/**
	 * Get the URL of original request which we would be going back to
	 * 
	 * @param httpRequest
	 * @param httpResponse
	 * @return
	 */
	private String getURL(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {

		// Builds the URL from the request URI and its parameter map with no scheme, no context
		// path and unescaped ampersands, so the result is relative to the web application.
		final boolean includeScheme = false;
		final boolean includeParams = false; //Params has been considered separately
		final boolean includeContext = false;
		final boolean escapeAmp = false;
		String url = UrlHelper.buildUrl(httpRequest.getRequestURI(), httpRequest, httpResponse, httpRequest.getParameterMap(), null, includeScheme, includeParams, includeContext, escapeAmp);
		log.debug("URL String "+url);

		return url;
	} 
}
