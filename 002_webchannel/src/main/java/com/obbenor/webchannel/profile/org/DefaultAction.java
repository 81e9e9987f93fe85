/*
 * Prepares data for a customer organization profile page. execute builds a skeleton Customer XML
 * element carrying the requested CustomerID and OrganizationCode, and exposes it as both the
 * organization element and the address element. It then loads payment type descriptions and
 * groups, dropping credit-card types when tokenization is required but the payment server is
 * unavailable. getRegion is a separate entry that fills regionCodes for countryCode.
 * getPaymentTypeGroups reads the group map, so execute or setPaymentTypeGroups must fill it first.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCAction;
import com.obbenor.webchannel.profile.ProfileUtility;
import com.obbenor.webchannel.utilities.PaymentUtil;
import com.obbenor.webchannel.utilities.UtilBean;
import com.yantra.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultAction extends WCAction {

	private static final Logger log = Logger.getLogger(DefaultAction.class);
	
	private String isChildCustomer;
	private String customerId;
	private String organizationCode;
	private String countryCode;
	private Map<String, String> regionCodes = null;
	Element customerOrganizationEle = null;
	Element customerAddrEle = null;
	Map<String, Map<String, String>> paymentTypeCodesAndGroupsMap = null;
	Map<String, String> paymentTypeCodes = null;
	Map<String, String> paymentTypeGroups = null;
	
	public Element getCustomerAddrEle() {
		return customerAddrEle;
	}

	public void setCustomerAddrEle(Element customerAddrEle) {
		this.customerAddrEle = customerAddrEle;
	}

	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}

	public void setCustomerOrganizationEle(Element customerEle) {
		this.customerOrganizationEle = customerEle;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getOrganizationCode() {
		return organizationCode;
	}

	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}
	
	
	public String execute() {
		if (log.isDebugEnabled())
			log.debug("Class:DefaultAction Method:execute STARTS");
		
		// Depends on customerId having been bound from the request before execute runs.
		this.isChildCustomer = ProfileUtility.setCustomerAccess(customerId, this.wcContext);
		
		// The skeleton holds one empty CustomerAdditionalAddress with an empty PersonInfo.
		String customerAddressInputStr = "<Customer> "
			+ " <CustomerAdditionalAddressList><CustomerAdditionalAddress><PersonInfo> </PersonInfo> </CustomerAdditionalAddress> </CustomerAdditionalAddressList> </Customer>";
		Document CustomerDoc = SCXmlUtils.createFromString(customerAddressInputStr);
		Element CustomerEle = CustomerDoc.getDocumentElement();
		// request values are set as attributes so they cannot alter the XML structure
		CustomerEle.setAttribute("CustomerID", String.valueOf(getCustomerId()));
		CustomerEle.setAttribute("OrganizationCode", String.valueOf(getOrganizationCode()));
		this.setCustomerOrganizationEle(CustomerEle);
		// Both getters return this same element, so a change made through one is seen through the
		// other.
		this.setCustomerAddrEle(CustomerEle);
		// The result is keyed by the two names passed here, and those names are used to read back
		// each inner map.
		this.paymentTypeCodesAndGroupsMap = ProfileUtility.getPaymentTypes(getWCContext(), false, "TYPE_GROUP", "TYPE_DESC");
		this.paymentTypeCodes = this.paymentTypeCodesAndGroupsMap.get("TYPE_DESC");
		this.paymentTypeGroups = this.paymentTypeCodesAndGroupsMap.get("TYPE_GROUP");
		
        //if we are tokenizing CC and the payment server is unavailable, remove credit card types from the list.
        if (PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber",  wcContext)
            		    && !PaymentUtil.isPaymentServerAvailable(wcContext)) {
        	//remove credit card types from paymentTypes list
        	this.paymentTypeCodes = ProfileUtility.removeCreditCardTypesFromPaymentTypes(this.paymentTypeCodes, this.paymentTypeGroups);
        }
        if (log.isDebugEnabled())
			log.debug("Class:DefaultAction Method:execute ENDS");
		// Returns the literal "success" on every path.
		return "success";
		
	}
	
	/**
	 * A null countryCode skips the lookup. An exception is printed and swallowed. Either way the
	 * method returns "success" and leaves regionCodes as it was, which is null if never set.
	 */
	public String getRegion() {
		try {
			if (this.getCountryCode() != null) {
				this.regionCodes = UtilBean.getStatesForCountry(
						this.getCountryCode(), this.getWCContext());
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return "success";

	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public Map<String, String> getRegionCodes() {
		return regionCodes;
	}

	public void setRegionCodes(Map<String, String> regionCodes) {
		this.regionCodes = regionCodes;
	}

	public Map<String, String> getPaymentTypeCodes() {
		return paymentTypeCodes;
	}

	public void setPaymentTypeCodes(Map<String, String> paymentTypeCodes) {
		this.paymentTypeCodes = paymentTypeCodes;
	}
	
	public String getIsChildCustomer() {
		return isChildCustomer;
	}

	public void setIsChildCustomer(String isChildCustomer) {
		this.isChildCustomer = isChildCustomer;
	}
	
	/**
	 * Joins the entries as key:value pairs separated by semicolons in the map's iteration order:
	 * {A=X, B=Y} gives "A:X;B:Y", and an empty map gives "". The semicolon is added only once the
	 * text built so far is non-empty.
	 */
	public String getPaymentTypeGroups() {
		String paymentTypeGroupAttrib = "";
		// This map is not filtered in execute, so credit-card entries dropped from
		// paymentTypeCodes still appear here.
		Set<String> paymentTypeGroupList = this.paymentTypeGroups.keySet();
		Iterator<String> iter = paymentTypeGroupList.iterator();
		while(iter.hasNext()){
			String key = iter.next();
			if(!YFCCommon.isVoid(paymentTypeGroupAttrib)){
				paymentTypeGroupAttrib = paymentTypeGroupAttrib + ";";
			}
			paymentTypeGroupAttrib = paymentTypeGroupAttrib + key + ":" + this.paymentTypeGroups.get(key);
		}
		return paymentTypeGroupAttrib;
	}

	public void setPaymentTypeGroups(Map<String, String> paymentTypeCodesWithGroups) {
		this.paymentTypeGroups = paymentTypeCodesWithGroups;
	}

}
