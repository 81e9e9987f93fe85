/*
 * Loads a customer through the customer-getCustomerAddressDetails mashup and selects one
 * additional address by its ID. getCustomerAddress sets isChildCustomer and then calls
 * getCustomerAddressDetails. That method reads customerId, organizationCode and customerAddressID
 * from the request, with fallbacks to the logged-in customer and the storefront. It then rejects
 * customers outside the context's hierarchy and runs the mashup. The matching
 * CustomerAdditionalAddress is then looked up in the returned document and kept in
 * customerAddrEle.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.profile.ProfileUtility;
import com.obbenor.webchannel.utilities.UtilBean;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class GetCustomerAddress extends WCMashupAction {
	
	private static final Logger log = Logger.getLogger(GetCustomerAddress.class);
	private static final String CUSTOMER_GET_ADDRESS_MASHUP = "customer-getCustomerAddressDetails";
	Element customerOrganizationEle = null;
	Element customerAddrEle = null;
	private String customerId;
	private String organizationCode;
	private String customerAddressID;
	private String isChildCustomer;
		
	/**
	 * Loads the customer's addresses and picks the one named by the
	 * customerAddressID request parameter.
	 */
	public String getCustomerAddress() {
		
		// This runs before getCustomerAddressDetails rereads customerId from the request, so it
		// uses the bound value and not the logged-in-customer fallback.
		this.isChildCustomer = ProfileUtility.setCustomerAccess(customerId, this.wcContext);
		
		if (log.isDebugEnabled())
			log.debug("Class:GetCustomerAddress Method:getCustomerAddress STARTS");		
		
		String result = "success";

		// On "error" from the hierarchy check or the mashup, customerOrganizationEle normally
		// stays null, so the lookup below is skipped and "error" is returned.
		result = getCustomerAddressDetails();
		if (log.isDebugEnabled())
			log.debug("CustomerObject " + customerOrganizationEle);
		UtilBean util = new UtilBean();
		if (customerOrganizationEle != null) {
			String customerAdditionalAddressID = this.getWCContext()
					.getSCUIContext().getRequest().getParameter(
							"customerAddressID");

			try {
				// Searches the whole owner document of the mashup result for the address whose
				// CustomerAdditionalAddressID equals the request parameter.
				customerAddrEle = util.getElementByAttribute(
						this.getCustomerOrganizationEle().getOwnerDocument(),
						"//Customer/CustomerAdditionalAddressList/CustomerAdditionalAddress",
						"CustomerAdditionalAddressID", customerAdditionalAddressID, true);
			} catch (Exception e) {
				
				e.printStackTrace();
				// A lookup failure returns "error" even though the details were loaded.
				return "error";
			}
			
			if (log.isDebugEnabled())
				log.debug("Address " + customerAddrEle);

		}
		if (log.isDebugEnabled())
			log.debug("Class:GetCustomerAddress Method:getCustomerAddress ENDS");
		return result;
	}

	private String getCustomerAddressDetails() {
		this.customerId = this.getWCContext().getSCUIContext().getRequest()
				.getParameter("customerId");
		this.organizationCode = this.getWCContext().getSCUIContext()
				.getRequest().getParameter("organizationCode");
		this.customerAddressID = this.getWCContext().getSCUIContext().getRequest().getParameter("customerAddressID");
		// A missing or empty customerId falls back to the logged-in customer; a missing
		// organizationCode falls back to the storefront ID.
		if (customerId == null || "".equals(customerId)) {
			customerId = this.getWCContext().getCustomerId();
		}
		if (organizationCode == null || "".equals(organizationCode)) {
			organizationCode = this.getWCContext().getStorefrontId();
		}
		if (!ProfileUtility.isCustInCtxCustHierarchy(customerId, this.wcContext)) {
			return "error";
		}
		try {
			customerOrganizationEle = prepareAndInvokeMashup(CUSTOMER_GET_ADDRESS_MASHUP);
			if (log.isDebugEnabled())
				log.debug("customerOrganizationEle: " + customerOrganizationEle);
			return "success";
		} catch (Exception ex) {
			// The exception is stored on the UI context under SCUI_EXCEPTION_ATTR, replacing any
			// earlier value, before "error" is returned.
			this.getWCContext().getSCUIContext().replaceAttribute(
					"SCUI_EXCEPTION_ATTR", ex);
			ex.printStackTrace();
			return "error";

		}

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

	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}

	public void setCustomerOrganizationEle(Element customerEle) {
		this.customerOrganizationEle = customerEle;
	}	
	

	public Element getCustomerAddrEle() {
		return customerAddrEle;
	}

	public void setCustomerAddrEle(Element customerAddrEle) {
		this.customerAddrEle = customerAddrEle;
	}

	public String getCustomerAddressID() {
		return customerAddressID;
	}

	public void setCustomerAddressID(String customerAddressID) {
		this.customerAddressID = customerAddressID;
	}
	
	public String getIsChildCustomer() {
		return isChildCustomer;
	}

	public void setIsChildCustomer(String isChildCustomer) {
		this.isChildCustomer = isChildCustomer;
	}

}
