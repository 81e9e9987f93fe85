package com.obbenor.webchannel.core;

import com.obbenor.ui.web.framework.context.SCUIContext;

import java.util.Set;

/**
 * This is the mutable side of IWCContext, used by whatever populates the context for a request.
 */
public interface IWCContextBuilder extends IWCContext {

	void setBuyerOrgCode(String buyerOrgCode);

	void setCustomerContactId(String customerContactId);

	void setCustomerId(String customerId);

	void setStorefrontId(String storefrontId);

	void setCurrentStorefrontThemeId(String storefrontThemeId);
	
	/**
	 * Get the current active storefront-theme
	 */
	String getCurrentStorefrontThemeId();

	void setPreviousStorefrontThemeId(String storefrontThemeId);

	/**
	 * This flag controls whether the storefront must be checked against the logged-in user.
	 */
	void setValidateStorefront(boolean b);
	
	/**
	 * Get the previously set storefront-theme
	 */
	String getPreviousStorefrontThemeId();

	/**
	 * Whether the store-front being used has to be validated as the appropriate one for the user logged in 
	 * at the point of time.
	 */
	boolean validateStorefront();

	public void setSCUIContext(SCUIContext scuiContext) ; 

	/**
	 * This clears the state held by the builder.
	 */
	public void reset();
	
	void setDefaultCurrency(String dcb) ;

	/**
	 * Set the current currency (which may be the default)
	 * @param effectiveCurrency the currency to be applied.
	 */
	void setEffectiveCurrency(String effectiveCurrency);

	void setCustomerCurrencies(Set<String> customerCurrencies);

	void setCustomerMstrOrg(String customerMstrOrg);
}
