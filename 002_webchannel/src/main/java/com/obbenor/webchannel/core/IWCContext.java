package com.obbenor.webchannel.core;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.core.binding.XmlBindingSourceParticipant;

import java.util.Set;

public interface IWCContext {

	/**
	 * The binding name in each annotation is the key that XML binding expressions use to read the
	 * value. Renaming it breaks existing binding files.
	 */
	@XmlBindingSourceParticipant(name = "buyerOrgCode")
	String getBuyerOrgCode();

	/**
	 * Get the current Customer ID.
	 * @return The ID of the Customer.
	 */
	@XmlBindingSourceParticipant (name = "customerId")
	String getCustomerId() ;
	
	@XmlBindingSourceParticipant (name = "customerContactId")
	String getCustomerContactId();

	@XmlBindingSourceParticipant (name = "storefrontId")
	String getStorefrontId();
	
	/**
	 * Get the ID of the current StoreFront-theme.  
	 * @return String the ID of the current StoreFront-theme; null if the theme ID has not been set.
	 */
	@XmlBindingSourceParticipant (name="storefrontThemeId")
	String getStorefrontThemeId();
	
	/**
	 * This is the underlying UI context. It gives access to the servlet context, the local session
	 * and API invocation.
	 */
	SCUIContext getSCUIContext();
	

	/**
	 * @return the user Id of the user who is currently logged in, null if no user is logged in. In the
	 *         assisted shopping case,this value is set to the agent's own user ID with assistedShoppingModeId
	 *         being the customerContactId of the customer.
	 */
	@XmlBindingSourceParticipant (name = "loggedInUserId")
	String getLoggedInUserId();
	/**
     * @return the user Name of the user who is currently logged in, null if no user is logged in. In the
     *         assisted shopping case, this value is set to the agent's own userName with assistedShoppingModeId
     *         being the customerContactId of the customer.
     */
	@XmlBindingSourceParticipant (name = "loggedInUserName")
    String getLoggedInUserName();

	/**
	 * @return the remembered user ID, if it was previously set, null otherwise
	 */
	@XmlBindingSourceParticipant (name = "rememberedUserId")
	String getRememberedUserId();
	
	/**
	 * @return the user ID to display for the remembered user; this allows a user-friendly display name 
	 * to be known while the machine-only identifier remains available when it is needed. 
	 */
	@XmlBindingSourceParticipant (name = "rememberedDisplayUserId")
	String getRememberedDisplayUserId();
	
	/**
	 * Set the user ID that will be displayed for the remembered user.
	 * @param displayUserId
	 */
	void setRememberedDisplayUserId(String displayUserId);
	
	/**
	 * @return the user Id of the user whose profile is currently used for enforcing business rules. 
	 * For a regular user case, the effective user ID is identical to the loggedInUserId. For an 
	 * assisted shopping agent, the effective user will be the assisted shopping mode ID. 
	 * If no user is logged in, returns null. 
	 */
	@XmlBindingSourceParticipant (name = "effectiveUserId")
	String getEffectiveUserId();


	/**
	 * @return true if there is a user logged in and it is a Guest
	 */
	boolean isGuestUser();


	/**
	 * @return true if user is procurement
	 */
	boolean isProcurementUser();


	/**
	 * The value is stored in the given scope. getWCAttribute(String) searches the request first,
	 * then the local session, then the session.
	 */
	void setWCAttribute(String attributeName, Object value,
			WCAttributeScope scope);

	/**
	 * Get a value previously set in an attribute scope.
	 * @param attributeName Name of the attribute to get.
	 * @param scope The scope in which to get the value.
	 * @return The previously stored value, or null if no such value was previously stored.
	 */
	Object getWCAttribute(String attributeName, WCAttributeScope scope);
	
	/**
	 * Get an attribute from any scope that has a matching name. The
	 * precedence of lookup is as follows: request -> local
	 * session -> session.
	 * 
	 */
	Object getWCAttribute(String attributeName);


	/**
	 * This removes the attribute from the given scope only. The same name may still be set in
	 * other scopes.
	 */
	void removeWCAttribute(String attributeName, WCAttributeScope scope);


	/**
	 * These are the names currently stored in the given scope.
	 */
	Set<String> getWCAttributeKeys(WCAttributeScope scope);

	/**
	 * Is there a current user?
	 * @return true iff there (could be) a logged in user (i.e. a user is currently logged in, or 
	 * a user is remembered from a previous log in).
	 * @see IWCContext#getEffectiveUserId()
	 */
	boolean isThereAUser();
	
	/**
	 * Get the default currency.
	 * @return Returns the default currency.
	 */
	String getDefaultCurrency();
	
	/**
	 * Get the current currency (which may be the default)
	 * @return Returns the effective currency.
	 */
	String getEffectiveCurrency();
	
	/**
	 * Get the set of currencies available for the customer to use.  This is based on the customer's setup.
	 * @return the set of supported currencies for this particular customer
	 */
	Set<String> getCustomerCurrencyList();
	
	/**
	 * Get the customer's master organizational entity.
	 * @return the customer's master organizational entity
	 */
	String getCustomerMstrOrg();
}
