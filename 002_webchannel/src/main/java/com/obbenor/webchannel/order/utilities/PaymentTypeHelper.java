package com.obbenor.webchannel.order.utilities;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Provides payment type groups, localized descriptions and charge-sequence ordering for the
 * current storefront, backed by a static cache keyed by storefront id.
 */
public class PaymentTypeHelper {
	protected static final String PAYMENT_LIST_MASHUP = "PaymentTypeListUtil";

	// the key in the top level map is the storefront id
	protected static volatile Map<String,StorefrontPaymentTypeData> paymentTypeToPaymentTypeDataMap = Collections.synchronizedMap(new HashMap<String,StorefrontPaymentTypeData>());
	
	protected StorefrontPaymentTypeData paymentTypeData = null;
	protected Locale locale = null;
	
	protected Element xapiOutput = null;

	private static final Logger LOG = Logger.getLogger(PaymentTypeHelper.class);
	
	/**
	 * Replaces the map instead of clearing it, so a constructor still holding the old map
	 * reference keeps working with it.
	 */
	public static void flushCache() {
		Map<String,StorefrontPaymentTypeData> cleanPaymentTypeToPaymentTypeDataMap = Collections.synchronizedMap(new HashMap<String,StorefrontPaymentTypeData>()); 
		paymentTypeToPaymentTypeDataMap = cleanPaymentTypeToPaymentTypeDataMap;
	}
	
	public PaymentTypeHelper(IWCContext webContext) throws Exception {
		boolean needToBuildData = false;
		
		String storefrontId = webContext.getStorefrontId();
		
		locale = webContext.getSCUIContext().getUserPreferences().getLocale().getJLocale();

		// do we have data for this storefront id?
		paymentTypeData = paymentTypeToPaymentTypeDataMap.get(storefrontId);
		// On a cache hit for a new locale, a new data object is built that carries over the cached
		// localized descriptions, and it then replaces the cached object.
		if (paymentTypeData == null) {
			paymentTypeData = new StorefrontPaymentTypeData();
			needToBuildData = true;
		}
		else {
			// we have the data for this storefront, but do we have the localized data?
			if (paymentTypeData.localeToPaymentTypeToPaymentTypeDescriptionMap.get(locale) == null) {
				StorefrontPaymentTypeData cachedData = paymentTypeData;
				paymentTypeData = new StorefrontPaymentTypeData();
				paymentTypeData.localeToPaymentTypeToPaymentTypeDescriptionMap.putAll(cachedData.localeToPaymentTypeToPaymentTypeDescriptionMap);
				needToBuildData = true;
			}
		}
		
		if (needToBuildData) {
			getPaymentTypeData(webContext);
			
			// xapiOutput is an instance field and is null in a fresh helper, so the mashup is
			// always invoked here when a rebuild is needed.
			List<Element> paymentTypeList = XMLUtilities.getChildElements(xapiOutput, "PaymentType");
			
			// payment types grouped by charge sequence, lowest charge sequence first
			SortedMap<Integer,List<String>> chargeSequenceToPaymentTypeList = new TreeMap<Integer,List<String>>();
			Map<String,String> typeToGroup = new HashMap<String,String>();
			Map<String,String> typeToDescription = new HashMap<String,String>();
			
			// stored value card types and all other supported types, each in charge sequence order
			List<String> svcTypes = new ArrayList<String>();
			List<String> nonSVCTypes = new ArrayList<String>();
			
			Iterator<Element> iter = paymentTypeList.iterator();
			while (iter.hasNext()) {
				Element paymentTypeEl = (Element)iter.next();
				
				String paymentType = paymentTypeEl.getAttribute("PaymentType");

				String description = paymentTypeEl.getAttribute("PaymentTypeDescription");
				
				String paymentTypeGroup = paymentTypeEl.getAttribute("PaymentTypeGroup");
				typeToGroup.put(paymentType, paymentTypeGroup);
				typeToDescription.put(paymentType, description);
				
				// we want to avoid having to sort here by charge sequence, which is why we use the SortedMap
				String chargeSequence = paymentTypeEl.getAttribute("ChargeSequence");
				Integer intChargeSequence = null;
				try {
					// An empty or non-numeric ChargeSequence takes the catch path. Types that
					// share a sequence keep the order in which they appear in the mashup output.
					intChargeSequence = new Integer(chargeSequence);
				}
				catch(NumberFormatException nfe) {
					LOG.error("PaymentTypeHelper encountered an invalid ChargeSequence of " + chargeSequence + " for PaymentType " + paymentType, nfe);
					// a payment type with an invalid charge sequence gets the lowest priority
					intChargeSequence = new Integer(Integer.MAX_VALUE);
				}
				
				List<String> paymentTypeListForSequence = chargeSequenceToPaymentTypeList.get(intChargeSequence);
				if (paymentTypeListForSequence == null) {
					paymentTypeListForSequence = new ArrayList<String>();
					chargeSequenceToPaymentTypeList.put(intChargeSequence, paymentTypeListForSequence);
				}
				
				paymentTypeListForSequence.add(paymentType);
			} // iterator
				
			// now sort the payment types of each charge sequence into the stored value card 
			// and non-stored value card lists
			Iterator<List<String>> chargeSequenceToPaymentTypeListIter = chargeSequenceToPaymentTypeList.values().iterator();
			// for each charge sequence (which is in numeric order because it was created off a SortedMap)
			while (chargeSequenceToPaymentTypeListIter.hasNext()) {
				List paymentTypeListForSequence = (List)chargeSequenceToPaymentTypeListIter.next();
				
				Iterator<String> paymentTypeIter = paymentTypeListForSequence.iterator();
				// for each payment type in this charge sequence
				while (paymentTypeIter.hasNext()) {
					String paymentType = (String)paymentTypeIter.next();
					
					// The element is looked up again by its PaymentType attribute, so if two
					// entries share a PaymentType the first match decides the group for both.
					Element paymentTypeEl = XMLUtilities.getElementByAttribute(xapiOutput, "PaymentType", "PaymentType", paymentType, true);
					
					String paymentTypeGroup = paymentTypeEl.getAttribute("PaymentTypeGroup");
					
					// A payment type whose group is none of the four listed groups goes into
					// neither list, although it still appears in the group map and the charge
					// sequence map.
					if ("STORED_VALUE_CARD".equals(paymentTypeGroup)) {
						// because svcTypes is derived off iterating the list in charge sequence order,
						// the resulting list will itself be in charge sequence order
						svcTypes.add(paymentType);
					}
					else if (paymentTypeGroup.equals("CREDIT_CARD")) {
						this.paymentTypeData.creditCardPaymentTypeGroupSupported = true;
						nonSVCTypes.add(paymentType);
					}
					else if (paymentTypeGroup.equals("CUSTOMER_ACCOUNT")) {
						this.paymentTypeData.customerAccountPaymentTypeGroupSupported = true;
						nonSVCTypes.add(paymentType);
					}
					else if (paymentTypeGroup.equals("OTHER")) {
						this.paymentTypeData.otherPaymentTypeGroupSupported = true;
						nonSVCTypes.add(paymentType);
					}
				}			
			}

			this.paymentTypeData.paymentTypeToPaymentTypeGroupMap = typeToGroup;
			
			this.paymentTypeData.localeToPaymentTypeToPaymentTypeDescriptionMap.put(this.locale, typeToDescription);
			
			this.paymentTypeData.storedValueCardTypeList = svcTypes;
			this.paymentTypeData.nonStoredValueCardTypeList = nonSVCTypes;	
			this.paymentTypeData.chargeSequenceToPaymentTypeList = chargeSequenceToPaymentTypeList;
			
			// The cache is a synchronized map; the data object is fully built before it is stored.
			paymentTypeToPaymentTypeDataMap.put(storefrontId, this.paymentTypeData);
		} // end if need to build data
	} // end constructor
	
	// map paymentType to paymentTypeGroup
	public String getPaymentTypeGroupForPaymentType(String paymentType) {
		String paymentTypeGroup = (String)this.paymentTypeData.paymentTypeToPaymentTypeGroupMap.get(paymentType);
		return paymentTypeGroup;
	}
	
	// map paymentType to paymentTypeDescription
	public String getDescriptionForPaymentType(String paymentType) {
		Map<String,String> typeToDescription = this.paymentTypeData.localeToPaymentTypeToPaymentTypeDescriptionMap.get(this.locale);
		// Returns null for an unknown payment type.
		String description = typeToDescription.get(paymentType);
		return description;
	}
	
	public boolean isStoredValueCardType(String paymentType) {
		return this.paymentTypeData.storedValueCardTypeList.contains(paymentType);
	}
	
	public List<String> getListOfStoredValueCardTypes() {
		// Returns the cached list itself rather than a copy, so a caller that modifies it changes
		// the data for every user of the storefront.
		return this.paymentTypeData.storedValueCardTypeList;
	}
	
	public SortedMap<Integer,List<String>> getSortedMapOfChargeSequenceToPaymentTypeList() {
		return this.paymentTypeData.chargeSequenceToPaymentTypeList;
	}
	
	public List<String> getListOfNonStoredValueCardTypes() {
		return this.paymentTypeData.nonStoredValueCardTypeList;
	}
	
	public boolean isCreditCardPaymentTypeGroupSupported() {
		return this.paymentTypeData.creditCardPaymentTypeGroupSupported;
	}
	
	public boolean isCustomerAccountPaymentTypeGroupSupported() {
		return this.paymentTypeData.customerAccountPaymentTypeGroupSupported;
	}
	
	public boolean isOtherPaymentTypeGroupSupported() {
		return this.paymentTypeData.otherPaymentTypeGroupSupported;
	}
	
	/**
	 * The mashup is called at most once per helper instance; its result is reused while xapiOutput
	 * is non-null.
	 */
	protected void getPaymentTypeData(IWCContext webContext) throws Exception {
		if (xapiOutput == null) {
			String storefrontId = webContext.getStorefrontId();
			
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.put("/PaymentTypeList/@CallingOrganizationCode", storefrontId);
			
			Element input = WCMashupHelper.getMashupInput(PAYMENT_LIST_MASHUP, valueMap, webContext);
			
			xapiOutput = (Element)WCMashupHelper.invokeMashup(PAYMENT_LIST_MASHUP, input, webContext.getSCUIContext());
		}
	}
	
	// cached payment type data for one storefront
	private class StorefrontPaymentTypeData {
		// the key here is PaymentType
		private Map<String,String> paymentTypeToPaymentTypeGroupMap = null;
		// the key here is the Locale, the inner map's key is PaymentType
		private Map<Locale,Map<String,String>> localeToPaymentTypeToPaymentTypeDescriptionMap = new HashMap<Locale,Map<String,String>>();	
		private List<String> storedValueCardTypeList = null;
		private List<String> nonStoredValueCardTypeList = null;
		// the key here is the payment type charge sequence, which will be an Integer object
		private SortedMap<Integer,List<String>> chargeSequenceToPaymentTypeList = null;
		private boolean creditCardPaymentTypeGroupSupported = false;
		private boolean customerAccountPaymentTypeGroupSupported = false;
		private boolean otherPaymentTypeGroupSupported = false;
	} // end private inner class StorefrontPaymentTypeData

} // end class PaymentTypeHelper
