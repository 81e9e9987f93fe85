/*
 * Saves a customer's payment information by running the action's mashups, keeping the output of
 * the payment-information mashup for the view and offering a normalized tax-exempt flag.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.webchannel.core.WCMashupAction;

import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 *  * This Class is used for Managing Customer Billing Info.
 **/
public class ManageCustomerPaymentInfo  extends WCMashupAction {

	private static final Logger log =
		Logger.getLogger(ManageCustomerPaymentInfo.class);
	
	private static final String CUSTOMER_MANAGE_PAYMENT_INFO = "customer-managePaymentInformation";
	Element customerOrganizationEle = null;
	private String taxExemptFlag;
	
	public String managePaymentInfo() {
		
		if(log.isDebugEnabled()){
			log.debug("Class:ManageCustomerPaymentInfo Method:managePaymentInfo STARTS");
		}
		
		
		try {
	            // Outputs come back keyed by mashup id, so only the entry for
	            // CUSTOMER_MANAGE_PAYMENT_INFO is kept; if that key is absent the field becomes
	            // null.
	            Map<String, Element> outputMaps = prepareAndInvokeMashups();
	            customerOrganizationEle= (Element)outputMaps.get(CUSTOMER_MANAGE_PAYMENT_INFO);
	        }catch (Exception Ex) {
	            getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR",Ex);
	            return "MASHUPERROR";
		}
		
		if(log.isDebugEnabled()){
			log.debug("Class:ManageCustomerPaymentInfo Method:managePaymentInfo ENDS");
		}
		
		return "CustomerPaymentInfo";
	}

	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}

	public void setCustomerOrganizationEle(Element customerOrganizationEle) {
		this.customerOrganizationEle = customerOrganizationEle;
	}

	/**
	 * "true" or "Y" map to "Y"; every other value, null included, maps to "N".
	 */
	public String getTaxExemptFlag() {
		if (null != taxExemptFlag && 
				("true".equals(taxExemptFlag) || "Y".equals(taxExemptFlag))) {
			return "Y";
		}
		return "N";
	}

	public void setTaxExemptFlag(String taxExemptFlag) {
		this.taxExemptFlag = taxExemptFlag;
	}
}
