/*
 * Returns a null theme-id for every storefront, ignoring both the storefront-id and the request.
 */
package com.obbenor.webchannel.core.storefront;

import javax.servlet.http.HttpServletRequest;

public class RequestAttribute_StorefrontThemeIdentifier implements IWCStorefrontThemeIdentifier {

	@Override
	public String getStorefrontThemeId(String storefrontId,
			HttpServletRequest req) {
		String themeId = null;
		return themeId;
	}

}
