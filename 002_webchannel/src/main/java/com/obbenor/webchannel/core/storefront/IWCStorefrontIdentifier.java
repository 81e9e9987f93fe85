package com.obbenor.webchannel.core.storefront;

import javax.servlet.http.HttpServletRequest;

/**
 * U.I infra-structure calls this interface when it is required to 
 * identify the storefront from the incoming request
 * This interface is customizable through configuration
 */
public interface IWCStorefrontIdentifier {
	/**
	 * Gets the storefront-id from the incoming HTTP request
	 * @param req :  HttpServletRequest object corresponding to 
	 * the current request
	 * @return a String representing the storefront-id
	 */
	public String getStorefrontId(HttpServletRequest req);
}
