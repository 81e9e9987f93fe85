package com.obbenor.webchannel.order.utilities;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This is a helper class used to support the creation of draft order
 * payloads from the different draft order creation locales.
 *
 */
public class DraftOrderCreationHelper {

	/**
	 * Constant field for holding the ID of the draftOrderCreate mashup.
	 */
	private static final String CREATE_MASHUP_ID = "draftOrderCreate";
	
	/**
	 * Constant field for holding the name of the business rule that controls the
	 * value that needs to be added to the payload of a draftOrderCreate mashup.
	 */
	private static final String DEFAULT_CARRIER_SERVICE_RULE = "SWC_DEFAULT_CARRIER_SERVICE_FOR_NEW_DRAFT_ORDERS"; 
	
	/**
	 * Document type used when reading the business rule.
	 */
	private static final String DOCUMENT_TYPE = "0001";
	
	
	/**
	 * On behalf of the caller, calls the draftOrderCreate mashup using the supplied name, and 
	 * the storefront ID, customer ID, customer contact ID, and the default currency of the
	 * supplied context.
	 * 
	 * @param webContext the current webContext
	 * @param newName the name to assign to the new Order
	 * @return the data from the mashup call
	 * @throws Exception if there is an error generating the payload or calling
	 *         the mashup
	 */
	public static Element createNewDraftOrder(IWCContext webContext, String newName) throws Exception {
		
		// Get the relevant IDs and currency, then hand off to the full setter
		String storefrontId = webContext.getStorefrontId();
		String customerId = webContext.getCustomerId();
		String customerContactId = webContext.getCustomerContactId();
		String currency = webContext.getDefaultCurrency();
		
		// The currency passed on is the context's default currency, not the effective currency.
		return createNewDraftOrder(webContext, newName, storefrontId, customerId, customerContactId, currency);
		
	}

	/**
	 * On behalf of the caller, calls the draftOrderCreate mashup using the supplied values
	 * for the Order EnterpriseCode ("storefront ID"), BillTo ("customer"), CustomerContact
	 * ("customer contact"), the order name, and the currency, using the 
	 * context object to perform the actual mashup call.
	 * 
	 * @param webContext the current webContext
	 * @param newName the name to assign to the new Order
	 * @param storefrontId to set in the new Order
	 * @param customerId the customerId to set in the new Order
	 * @param customerContactId the customer contact id to set in the new Order 
	 * @param currency the currency to set in the new Order
	 * @return the data from the mashup call
	 * @throws Exception if there is an error generating the payload or calling
	 *         the mashup
	 */
	public static Element createNewDraftOrder(IWCContext webContext, String newName, String storefrontId, String customerId, String customerContactId, String currency) throws Exception {
		
		
		// Add any data from the parameter set as appropriate
		Map<String, String> valueMap = new HashMap<String, String>();
		// Keys are XPath-style locations in the draftOrderCreate mashup input, and each value is
		// placed at its location.
		valueMap.put("/Order/@EnterpriseCode", storefrontId);
		valueMap.put("/Order/@BillToID", customerId);
		valueMap.put("/Order/@CustomerContactID", customerContactId);
		valueMap.put("/Order/PriceInfo/@Currency", currency);
		valueMap.put("/Order/@OrderName", newName);
		
		// Also add a carrier service code if one is indicated by the 
		// business rules
		String defaultCarrierServiceCode = BusinessRuleUtil.getBusinessRule(DEFAULT_CARRIER_SERVICE_RULE, DOCUMENT_TYPE, webContext);
		// The rule value is put unconditionally, so the carrier service key is always present in
		// the value map, even when the rule has no value.
		valueMap.put("/Order/@CarrierServiceCode", defaultCarrierServiceCode);
		
		// Build the mashup input
		Element input = WCMashupHelper.getMashupInput(CREATE_MASHUP_ID, valueMap, webContext);
		
		// Call the service
		Element output = (Element) WCMashupHelper.invokeMashup(CREATE_MASHUP_ID, input, webContext.getSCUIContext());
		
		// The mashup output is returned unchanged. Callers read the new draft order from it.
		return output;
	}
	
}
