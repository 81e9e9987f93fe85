package com.obbenor.webchannel.core.storefront;

import javax.servlet.http.HttpServletRequest;

/**
 * U.I infra-structure calls this interface when it is required to 
 * identify the theme to be loaded for a particular storefront.
 * This interface is customizable through configuration
 *
 */
public interface IWCStorefrontThemeIdentifier {
	/**
	 * Gets the themeId to be loaded for the specified storefront-id
	 * (from the incoming HTTP request) 
	 * @param storefrontId : Storefront-id for which the theme has to be identified
	 * @param req : HttpServletRequest object corresponding to the current request
	 * @return : a String representing the themeId
	 */
	public String getStorefrontThemeId(String storefrontId, HttpServletRequest req);
}
