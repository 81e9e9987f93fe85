package com.obbenor.webchannel.core.storefront;

import com.obbenor.webchannel.core.context.WCContext;

/**
 * U.I infrastructure would invoke this interface when an 
 * URL is being created
 *
 */
public interface IWCStorefrontInjector {
	
	/**
	 * Sets the storefront-id in the URL according to the standards 
	 * defined by the specific implementation
	 * @param oldURL : The old URL which has to be "converted"
	 * @param sfId : The storefront-id to be represented according to the 
	 * standard defined by each implementation
	 * @param ctx : The WCContext derived from the request
	 * @return : The URL after inserting the storefront-id into it
	 * @throws CannotInjectStorefrontException : if the storefront-id cannot be inserted into
	 * the URL
	 */
	public String setStorefrontId(String oldURL, String sfId, WCContext ctx) throws CannotInjectStorefrontException;
}
