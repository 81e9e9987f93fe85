/*
 * Static helpers that sort a customer XML element's child records into lists the caller supplies
 * and then reads. Additional addresses are split into default and non-default lists. Payment
 * methods go to credit-card, account or other lists by their group. getPaymentTypeGroupsMap builds
 * the PaymentType-to-group map for that sort. getCustomerDefaultCurrency finds the default
 * currency.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CustomerProfileUtility {

	private static final String CREDIT_CARD_TYPE = "CREDIT_CARD";
	private static final String ACCOUNT_TYPE = "CUSTOMER_ACCOUNT";
	private static final String OTHER_TYPE = "OTHER";
	
	/**
	 * An address flagged Y as default bill-to, ship-to or sold-to goes to the default list even if
	 * inherited. Any other address goes to the second list only when IsInherited is not Y. A null
	 * customer leaves both lists unchanged.
	 */
	public static void setCustomerAddresses(Element CustomerEle, List<Element> customerDefaultAddressListEle, List<Element> customerAddressListEle) {
		
		if(null != CustomerEle) {
			Element customerAdditionalAddressList = SCXmlUtils.getChildElement(CustomerEle, "CustomerAdditionalAddressList");
			List<Element> AddressList = SCXmlUtils.getChildren(customerAdditionalAddressList, "CustomerAdditionalAddress");
			if(null != AddressList && AddressList.size() > 0) {
				Iterator itr = AddressList.iterator();
				while(itr.hasNext()) {
					Element addrEle = (Element) itr.next();
					String isDefaultBillTo = addrEle.getAttribute("IsDefaultBillTo");
					String isDefaultShipTo = addrEle.getAttribute("IsDefaultShipTo");
					String isDefaultSoldTo = addrEle.getAttribute("IsDefaultSoldTo");
					String isInherited = addrEle.getAttribute("IsInherited");
					if(("Y".equals(isDefaultBillTo)) || ("Y".equals(isDefaultShipTo)) || ("Y".equals(isDefaultSoldTo))) {
						customerDefaultAddressListEle.add(addrEle);
					} else {
						if(!("Y".equals(isInherited))) {
							customerAddressListEle.add(addrEle);
						}
					}
				}
			}
		}
		
	}
	
	public static void setPaymentInfo(Element customerEle, Element paymentTypeGroups, List<Element> creditCardPayments, List<Element> accountPayments, List<Element> otherPayments) {
		
		if(null != customerEle) {
			Element customerPaymentMethodList = SCXmlUtils.getChildElement(customerEle, "CustomerPaymentMethodList");
			List<Element> paymentMethodList = SCXmlUtils.getChildren(customerPaymentMethodList, "CustomerPaymentMethod");
			Map<String, String> paymentTypeGroupsMap = getPaymentTypeGroupsMap(paymentTypeGroups);
			// The map is never null, since getPaymentTypeGroupsMap always returns one; an empty
			// map leaves every method unsorted.
			if((null != paymentMethodList && paymentMethodList.size() > 0) && paymentTypeGroupsMap != null) {
				Iterator itr = paymentMethodList.iterator();
				while(itr.hasNext()) {
					Element paymentEle = (Element) itr.next();
					String paymentType = paymentEle.getAttribute("PaymentType");
					String isInherited = paymentEle.getAttribute("IsInherited");
					String isDefaultMethod = paymentEle.getAttribute("IsDefaultMethod");
					// A type missing from the map gives null, and equalsIgnoreCase(null) is false,
					// so that method lands in no list.
					String paymentTypeGroup = paymentTypeGroupsMap.get(paymentType);
					// A method is kept when it is the default or is not inherited (IsInherited
					// absent, empty or N). For example, IsInherited Y with IsDefaultMethod N is
					// dropped.
					if(("Y".equals(isDefaultMethod)) || YFCCommon.isVoid(isInherited) || "N".equals(isInherited)) {
						// Groups are matched ignoring case. A group other than the three constants
						// puts the method in no list.
						if(CREDIT_CARD_TYPE.equalsIgnoreCase(paymentTypeGroup)) {
							creditCardPayments.add(paymentEle);
						} else if(ACCOUNT_TYPE.equalsIgnoreCase(paymentTypeGroup)) {
							accountPayments.add(paymentEle);
						} else if(OTHER_TYPE.equalsIgnoreCase(paymentTypeGroup)) {
							otherPayments.add(paymentEle);
						}
					}
				}
			}
		}
	}
	
	/**
	 * A null element gives an empty map. A PaymentType that appears twice keeps the group of its
	 * last occurrence.
	 */
	public static Map<String, String> getPaymentTypeGroupsMap(Element paymentTypeGroupsEle){
		Map<String, String> map = new HashMap<String, String>();
		if(null!=paymentTypeGroupsEle){
			Iterator elePaymentTypeList = SCXmlUtils.getChildren(paymentTypeGroupsEle);
			while(elePaymentTypeList.hasNext()){
				Element elePaymentType = (Element)elePaymentTypeList.next();
				String paymentType = SCXmlUtils.getAttribute(elePaymentType, "PaymentType");
				String paymentGroup = SCXmlUtils.getAttribute(elePaymentType, "PaymentTypeGroup");
				map.put(paymentType, paymentGroup);
			}
		}
		return map;
	}
	
	/**
	 * Returns the first CustomerCurrency whose IsDefaultCurrency is Y, or null when none is
	 * flagged or the customer is null.
	 */
	public static Element getCustomerDefaultCurrency(Element customerEle) {
		
		if(null != customerEle) {
			Element customerCurrencyListEle = SCXmlUtils.getChildElement(customerEle, "CustomerCurrencyList");
			List<Element> customerCurrencyList = SCXmlUtils.getChildren(customerCurrencyListEle, "CustomerCurrency");
			if(null != customerCurrencyList && customerCurrencyList.size() > 0) {
				Iterator itr = customerCurrencyList.iterator();
				while(itr.hasNext()) {
					Element currencyEle = (Element) itr.next();
					String isDefaultCurrency = currencyEle.getAttribute("IsDefaultCurrency");
					if("Y".equals(isDefaultCurrency)) {
						return currencyEle;
					}
				}
			}
		}
		return null;
	}
}
