package com.obbenor.webchannel.order.utilities;

import com.obbenor.webchannel.core.CommonCodeDescriptionType;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.CommonCodeUtil;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This is a helper class for determining which order delivery methods
 * should be offered to the user. It is based on the following sources of information:
 * <UL>
 * <LI>The DELIVERY_METHOD common codes of the store</LI>
 * <LI>The SWC_STORE_PICKUP_ENABLED business rule, which determines whether
 * pickup at store is generically enabled</LI>
 * <LI>The DEL value of the DELIVERY_METHOD common code, which is
 * filtered out</LI>
 * <LI>Whether or not each item in the cart can be purchased using ship to
 * customer and/or pickup at store; this information is read from the
 * IsShippingAllowed and IsPickupAllowed attributes of the
 * ItemDetails/PrimaryInformation element of the line.</LI>
 * </UL>
 * 
 */
public class DeliveryMethodHelper {
	
	/**
	 * Array of record IDs of delivery methods not allowed for this particular
	 * implementation of Order Essentials.
	 */
	protected static String[] disallowedDeliveryMethodArray = {"DEL"};
	
	/**
	 * Base map of delivery methods, with any disallowed value filtered out
	 * of the source common code values. Copies of this map are pruned
	 * based on specific business rules to calculate which delivery options
	 * should be returned for a particular line.
	 */
	protected Map<String, String> baseDeliveryMethods = null;
	
	/**
	 * All of the unfiltered delivery method common code values. This map
	 * is returned to the calling context for use in the creation of pages
	 * where the UI needs a list of "all" possible delivery method values.
	 */
	protected Map<String, String> allDeliveryMethods = null;
	
	/**
	 * Whether or not store pickup is enabled at a global level.
	 */
	protected boolean isInStorePickupEnabled = false;
	
	/**
	 * For logging purposes.
	 */
	private static final Logger LOG = Logger.getLogger(DeliveryMethodHelper.class);
	
	/**
	 * Constructor that prepares the two delivery method maps
	 * referenced above, and the feature flag value of whether pickup
	 * at store is enabled.
	 * 
	 * @param webContext the webContext used for retrieving data from the
	 *                   appropriate locale source
	 * @throws Exception if the DELIVERY_METHOD common codes cannot be 
	 *                   retrieved
	 */
	public DeliveryMethodHelper(IWCContext webContext) throws Exception {

		// Retrieve all of the possible delivery methods from the common codes for
		// this store
		Map<String, String> allCommonCodeDeliveryMethods = CommonCodeUtil .getCommonCodes("DELIVERY_METHOD", CommonCodeDescriptionType.SHORT, webContext);
		
		// Copy all of the map values to an instance map, and store any "all" data
		// as needed
		allDeliveryMethods = new LinkedHashMap<String, String>(allCommonCodeDeliveryMethods);
		// The two maps are separate copies, so filtering the base map never changes the unfiltered
		// one. LinkedHashMap keeps the common code order for drop-downs.
		baseDeliveryMethods = new LinkedHashMap<String, String>(allCommonCodeDeliveryMethods);
		
		// Filter out disallowed delivery methods the instance map (not all)
		if (disallowedDeliveryMethodArray != null) {
			// Removing a key that is not present does nothing, so stores without a DEL code are
			// unaffected.
			for (int i = 0; i < disallowedDeliveryMethodArray.length; i++) {
				String method = disallowedDeliveryMethodArray[i];
				baseDeliveryMethods.remove(method);
			}
		}
		
		// Retrieve the store pickup enabled value and set the member
		// value
		String ruleValue = BusinessRuleUtil.getBusinessRule("SWC_STORE_PICKUP_ENABLED",  "0001", webContext);
		// Only an exact "Y" enables store pickup. A missing or different rule value leaves it
		// disabled.
		if ("Y".equals(ruleValue)) {
			isInStorePickupEnabled = true;
		}
	}
	
	/**
	 * Returns a map of all the delivery method common code values (short description only),
	 * keyed on the attribute value, for the common code type of DELIVERY_METHOD,
	 * without filtering.
	 * 
	 * @return map of all delivery method values
	 */
	public Map<String, String> getAllDeliveryMethods() {
		// This returns the instance map itself, not a copy. Changes made by a caller are seen by
		// later calls.
		return allDeliveryMethods;
	}
	
	/**
	 * Accepts an OrderLine element or CartLine element and returns a map of the 
	 * delivery method common code values (short description only), filtered
	 * according to disallowed values and the business rule-based values, keyed 
	 * on the delivery method attribute value, for use in populating the 
	 * delivery method drop-down for the line.
	 * <br/>
	 * This version of the method will make a copy of the base
	 * map of delivery methods in order to allow context-based pruning.
	 * 
	 * @param orderLineEl an OrderLine or CartLine element containing a
	 *                    ItemDetails/PrimaryInformation element
	 * @return map of filtered delivery method values
	 * @throws Exception if there is no ItemDetails/PrimaryInformation element
	 *                   on the line
	 */
	public Map<String, String> getDeliveryMethodsForLine(Element orderLineEl) throws Exception {
		
		// Copy the base map of delivery methods
		Map<String, String> returnMap = new LinkedHashMap<String, String>(baseDeliveryMethods);
		// The order line key is used only in log messages.
		String orderLineKey = orderLineEl.getAttribute("OrderLineKey");
		
		// Shipping and pickup allowed are based on the item's primary information
		Element primaryInformationEl = XMLUtilities.getElement(orderLineEl, "ItemDetails/PrimaryInformation");
		if (primaryInformationEl != null) {
			
			// Determine whether shipping is allowed or not
			boolean isShippingAllowed = getBooleanFromAttribute(primaryInformationEl, "IsShippingAllowed", true, orderLineKey);
			if (!isShippingAllowed) {
				returnMap.remove("SHP");
			}
			
			// Determine whether pickup is allowed or not
			boolean isPickupAllowed = getBooleanFromAttribute(primaryInformationEl, "IsPickupAllowed", true, orderLineKey);
			// Pickup is offered only when both the store-wide rule and the item's own flag allow
			// it.
			if (!isInStorePickupEnabled || !isPickupAllowed) {
				returnMap.remove("PICK");
			}
			
		} else {
			// There was no way to determine whether or not shipping was allowed,
			// so an exception must be thrown
			Exception e = new Exception("Unable to locate ItemDetails/PrimaryInformation element for orderLineEl.");
			// Without PrimaryInformation the line cannot be filtered, so the error is logged and
			// thrown instead of returning the unfiltered map.
			LOG.error("Error getting delivery methods for line", e);
			throw e;
		}
		
		// A fresh copy is made for each call, so removals for one line never shrink the base map
		// used by the next line.
		return returnMap;
	}
	

	/**
	 * Helper method for returning the boolean value of an attribute, given
	 * the attribute name and a default value in case weird data starts to 
	 * get returned. By pushing this into a helper method, there is consistent
	 * behavior when we have to do boolean-type processing on an attribute.
	 * 
	 * @param el the element containing the attribute
	 * @param attributeName the attribute name
	 * @param defaultValue the default value to use in case the call to get 
	 *        the attribute returns an empty or an unexpected value
	 * @param orderLineKey the line for which this attribute is being retrieved,
	 *        for logging purposes
	 * @return the boolean value for the specified attribute (or the default 
	 *         value, if the real attribute value can't be retrieved)
	 */
	protected boolean getBooleanFromAttribute(Element el, String attributeName, boolean defaultValue, String orderLineKey) {
		
		// Set the default Boolean value from the default String value
		// Then watch for strangeness!
		boolean returnValue = defaultValue;
		
		// Only an exact "Y" or "N" is recognised. Empty values and anything else, such as "y" or
		// "true", fall back to the default with a warning.
		String attributeValue = el.getAttribute(attributeName);
		if (YFCCommon.isVoid(attributeValue)) {
			LOG.warn("No " + attributeName + " attribute defined for order line " + orderLineKey + "; assuming default value of " + defaultValue);
		} else if ("Y".equals(attributeValue)) {
			returnValue = true;
		} else if ("N".equals(attributeValue)) {
			returnValue = false;
		} else {
			LOG.warn("Unexpected value of " + attributeValue + " for attribute " + attributeName + " on order line " + orderLineKey + "; assuming default value of " + defaultValue);
		}
		
		return returnValue;
	}
}
