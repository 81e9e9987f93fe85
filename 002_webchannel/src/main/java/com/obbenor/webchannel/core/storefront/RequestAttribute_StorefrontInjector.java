package com.obbenor.webchannel.core.storefront;

import com.obbenor.webchannel.core.context.WCContext;

/**
 * Reads the init parameter queryString-sfid-name but does not insert the
 * storefront-id into the URL; always returns null.
 *
 */
public class RequestAttribute_StorefrontInjector implements IWCStorefrontInjector {

	/**
	 * Matches an absolute http or https URL that carries at least one name=value query pair.
	 */
	private static final String URL_WITH_QUERY_PARAM_PATTERN="^http(s)?://[^\\?]+\\?[^=]+=[^&]+";
	
	
	/**
	 * Does not change the URL; every call returns null whatever oldURL or sfId hold.
	 */
	@Override
	public String setStorefrontId(String oldURL, String sfId, WCContext ctx) throws CannotInjectStorefrontException {
		ctx.getSCUIContext().getServletContext().getInitParameter("queryString-sfid-name");
		return null;
	}

	
}
