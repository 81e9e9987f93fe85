package com.obbenor.webchannel.order.utilities;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a helper class used to encapsulate handling and masking of
 * CVV numbers for credit cards. The values are stored in a Map, keyed
 * by the PaymentMethodKey of the paymentMethod being operated on.
 * <br/>
 * The map is deposited into session scope, but the object maintains
 * a member reference for convenience.
 */
public class CreditCardCVVStorageHelper {

	/**
	 * Member reference to the map containing the currently stored CVV
	 * values. The keys of the map are PaymentMethodKeys.
	 * The wcContext session is used to hold the actual Map object.
	 */
	protected Map<String, String> paymentKeyToCVVMap = null;
	/**
	 * The map lives in session scope under this name. Every helper created in the same session
	 * shares one map, so a change through one helper is seen by all of them.
	 */
	private static final String SESSION_KEY = "OrderCVVMap";
	/**
	 * Masks are cut from this string, so masking supports values up to ten characters. A longer
	 * value makes substring throw StringIndexOutOfBoundsException.
	 */
	private static final String MASK_STRING = "**********";
	
	/**
	 * Constructor that instantiates or retrieves the currently valid
	 * CVV storage map object from session scope.
	 *
	 * @param webContext the currently active web context for 
	 *        reading/writing master and session data
	 */
	public CreditCardCVVStorageHelper(IWCContext webContext) {
		
		// Attempt to retrieve the Map from the session
		paymentKeyToCVVMap = (Map<String, String>)webContext.getWCAttribute(SESSION_KEY);
		
		// The first helper in a session creates and stores the map. Later helpers reuse it.
		if (paymentKeyToCVVMap == null) {
			paymentKeyToCVVMap = new HashMap<String, String>();
			webContext.setWCAttribute(SESSION_KEY, paymentKeyToCVVMap, WCAttributeScope.SESSION);
		}
		
	}
	
	/**
	 * Accepts a plain text String, and returns the masked version of 
	 * the string. In this case, returns a String of the appropriate
	 * length containing asterisks.
	 * 
	 * @param sourceString the unmasked String
	 * @return the masked version of the source String
	 */
	public String getMaskedVersionOfString(String sourceString) {
	
		if (sourceString == null) {
			return null;
		}
		
		if ("".equals(sourceString)) {
			return "";
		}
		
		// The mask has the same length as the input. Example: "123" becomes "***".
		String returnString = MASK_STRING.substring(0, sourceString.length());
		
		return returnString;
		
	}
	
	/**
	 * Retrieves the raw CVV value stored for a specific PaymentMethodKey.
	 * 
	 * @param paymentKey the PaymentMethodKey of the CVV to retrieve
	 * @return the CVV value, or null if no value was stored for that key
	 */
	public String getCVVForPaymentKey(String paymentKey) {
		
		String cvv = paymentKeyToCVVMap.get(paymentKey);
		
		return cvv;
	}
	
	/**
	 * Retrieves the CVV value stored for a specific PaymentMethodKey, and
	 * masks the raw result using the masking algorithm specified above.
	 * 
	 * @param paymentKey the PaymentMethodKey of the CVV to retrieve
	 * @return the masked CVV value, or null if no value was stored for 
	 *         that key
	 */
	public String getMaskedCVVForPaymentKey(String paymentKey) {
		
		String cvv = paymentKeyToCVVMap.get(paymentKey);
		String maskedCVV = getMaskedVersionOfString(cvv);
		
		return maskedCVV;
	}
	
	/**
	 * Sets a new CVV value for a specific PaymentMethodKey.
	 * 
	 * @param paymentKey the PaymentMethodKey of the CVV to capture
	 * @param cvv the CVV value to be stored
	 */
	public void putCVVForPaymentKey(String paymentKey, String cvv) {
		
		paymentKeyToCVVMap.put(paymentKey, cvv);
	}
	
	/**
	 * Sets a new CVV value for a specific PaymentMethodKey, but only 
	 * if the supplied value is different from the masked version of the
	 * currently stored value.
	 * This can be used on pages where a masked CVV number is being used,
	 * to prevent an actual masked value from overriding the currently
	 * stored value. 
	 * 
	 * @param paymentKey the PaymentMethodKey of the CVV to capture
	 * @param cvv the CVV value to be stored
	 */
	public void putCVVForPaymentKeyIfChanged(String paymentKey, String cvv) {
		
		// By default, we want to put the CVV value in if a null is
		// passed in
		if (cvv != null) {
			String maskedCVV = getMaskedCVVForPaymentKey(paymentKey);
			// A submitted value equal to the mask of the stored CVV is a page echoing the mask
			// back, so the real CVV is kept. Example: with "123" stored, "***" is ignored and
			// "456" replaces it. If nothing is stored, the mask is null and any value is stored.
			if (cvv.equals(maskedCVV)) {
				// If there is a currently valid value and it matches the
				// supplied value, return without changing anything
				return;
			}
		}
		
		// Otherwise, do a full put
		putCVVForPaymentKey(paymentKey, cvv);
	}
	
	/**
	 * Removes an existing CVV value for a specific PaymentMethodKey from
	 * the CVV storage map.
	 * 
	 * @param paymentKey the PaymentMethodKey for which to remove the CVV value
	 * @return the CVV number that was stored, or null if no
	 *         value was present for the specified key
	 * 
	 */
	public String removeCVVForPaymentKey(String paymentKey) {
		
		// After removal, both the raw and masked getters return null for this key.
		String cvvNumber =paymentKeyToCVVMap.remove(paymentKey);
		
		return cvvNumber;
	}
	
}
