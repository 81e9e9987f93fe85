/*
 * Runs the action's mashups to save a customer's corporate information and keeps the output of
 * "customer-manageCorporateInformation" for the view. It returns "CustomerCorporateInfo" on
 * success or "error" on failure.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.webchannel.core.WCMashupAction;

import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ManageCustomerCorporateInfo extends WCMashupAction {

	private static final Logger log = Logger.getLogger(ManageCustomerCorporateInfo.class);
	
	private static final String CUSTOMER_MANAGE_CORPORATE_INFO= "customer-manageCorporateInformation";
	
	Element customerOrganizationEle = null ; 
	
	
	public String manageCorporateInfo(){

		if(log.isDebugEnabled()){
			log.debug( "Class:ManageCustomerCorporateInfo Method:manageCorporateInfo STARTS");
		}
		String returnStr = updateCustomerDetails(CUSTOMER_MANAGE_CORPORATE_INFO);
        // Only "success" maps to the view name; "error" returns at once, skipping the end log.
        if("success".equals(returnStr)){
			returnStr = "CustomerCorporateInfo";
		}
        else
        {
        	return returnStr;
        }
		if(log.isDebugEnabled()){
			log.debug( "Class:ManageCustomerCorporateInfo Method:manageCorporateInfo ENDS");
		}
		return returnStr;
	}
	
	/**
	 * prepareAndInvokeMashups returns its outputs keyed by mashup ID, and any exception is stored
	 * under SCUI_EXCEPTION_ATTR and gives "error". If the map lacks mashupID, the element becomes
	 * null, yet the result is still "success".
	 */
	private String updateCustomerDetails(String mashupID){
		if(log.isDebugEnabled()){
			log.debug( "Class:ManageCustomerCorporateInfo Method:updateCustomerDetails STARTS");
		}
		
		try {
			Map<String, Element> outputMaps = prepareAndInvokeMashups();
			 customerOrganizationEle = outputMaps.get(mashupID); 
			
		} catch (Exception Ex) {
			getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", Ex);
			return "error";
		} 
		if(log.isDebugEnabled()){
			log.debug("Class:ManageCustomerCorporateInfo Method:updateCustomerDetails END");
		}
		return "success";
	}

	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}

	public void setCustomerOrganizationEle(Element customerOrganizationEle) {
		this.customerOrganizationEle = customerOrganizationEle;
	}

}
