package com.obbenor.webchannel.core;

import com.yantra.yfc.util.YFCCommon;

/**
 * Class contains helper methods to facilitate generic, re-usable handling
 * of "redirect URL" pages. When a user attempts to view a page that requires
 * a login before it can be rendered, we keep track of the page they requested
 * at the time the login was intercepted. Once the user has successfully logged 
 * in, we send them to the page they were originally trying to get to. 
 *
 */
public class RedirectURLHelper {
	
	/**
	 * Add a parameter to this request's redirect URL. This method is for use by 
	 * services that implement redirect button functionality. If such services have 
	 * information that might be of use on the target page (after successful login), 
	 * they can call this method to add the information to the redirect URL. 
	 *
	 * @param wcContext a reference to the WCContext
	 * @param paramKey the key or name for the parameter to be added to the URL
	 * @param paramValue the value of the parameter
	 */
	public static void addParameter(IWCContext wcContext, String paramKey, String paramValue) {
		// The init parameter names the session attribute that holds the pending redirect URL. If
		// it is absent, the lookup key is null.
		String redirUrlParamName = wcContext.getSCUIContext().getServletContext().getInitParameter(
												"URLRedirectParamName");
		String sessionRedirUrl = (String) wcContext.getSCUIContext().getLocalSession().getAttribute(redirUrlParamName);
		// This does nothing when no redirect is pending, so parameters are only added to an
		// existing URL.
		if (!YFCCommon.isVoid(sessionRedirUrl)) {
			// A URL that already has a query string gets "&". Otherwise "?" starts one. For
			// example, "/a?x=1" becomes "/a?x=1&k=v".
			if (sessionRedirUrl.contains("?")) {
				// The key and value are appended as given, with no URL encoding, and a repeated
				// call adds a duplicate parameter.
				sessionRedirUrl += "&" + paramKey + "=" + paramValue;
			} else {
				sessionRedirUrl += "?" + paramKey + "=" + paramValue;
			}
			// The value is read from the local session and written back to the same scope, so
			// later calls build on earlier ones.
			wcContext.setWCAttribute(redirUrlParamName, 
									sessionRedirUrl, WCAttributeScope.LOCAL_SESSION);
		}
	}
	
}
