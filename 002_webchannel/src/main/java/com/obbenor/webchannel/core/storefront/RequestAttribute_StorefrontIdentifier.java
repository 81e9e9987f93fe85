/*
 * Reads the storefront-id from a request query parameter whose name is set by the servlet context
 * init parameter queryString-sfid-name.
 */
package com.obbenor.webchannel.core.storefront;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class RequestAttribute_StorefrontIdentifier implements IWCStorefrontIdentifier {

	private static final Logger log = Logger.getLogger(RequestAttribute_StorefrontIdentifier.class);
	
	@Override
	public String getStorefrontId(HttpServletRequest req) {
		String sfId = null;
		try {
			// Any exception here, such as a missing session context, is logged as a warning and
			// null is returned.
			String sfIdAttrName = req.getSession().getServletContext().getInitParameter("queryString-sfid-name");
			sfId = req.getParameter(sfIdAttrName);						
		}catch (Exception ex) {
			log.warn("Exception while trying to identify the storefront in the request", ex);
		}
		return sfId;
	}

	
}
