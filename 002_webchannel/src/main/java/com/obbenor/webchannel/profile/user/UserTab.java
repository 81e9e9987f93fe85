/*
 * Backs the user page tab. execute always returns "success", and the page's selected tab, customer
 * id and contact id are held in settable properties. The SWC_ALLOW_USER_PREFERENCES business rule
 * is read on demand through the wcContext inherited from WCAction.
 */
package com.obbenor.webchannel.profile.user;

import com.obbenor.webchannel.core.WCAction;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;

import org.apache.log4j.Logger;

/**
 *  Selected tab in the User page
 * 
 */
public class UserTab extends WCAction {
	private String selectedTab;
	private String customerId;
	private String customerContactId;
	
	private static final Logger log = Logger.getLogger(UserTab.class);
	
	public String execute() {
				return "success";
	}
	
	/*
	 * method to get the value of SWC_ALLOW_USER_PREFERENCES rule.
	 */
	public String getUserPrefAllwdRuleValue(){
		// The raw rule value is returned unchanged. No default is applied when the rule is
		// missing.
		String allowUserPref = BusinessRuleUtil.getBusinessRule("SWC_ALLOW_USER_PREFERENCES", wcContext);
		return (allowUserPref);
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {		
		this.customerId = customerId;				
	}

	public String getCustomerContactId() {
		return customerContactId;
	}

	public void setCustomerContactId(String customerContactId) {
		this.customerContactId = customerContactId;
	}

	public String getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(String selectedTab) {
		// The value is logged before it is stored, and again through the getter after it is
		// stored.
		log.info("Setting the Selected Tab: " + selectedTab);
		this.selectedTab = selectedTab;
		log.info("Setting the Selected Tab using getter: " + this.getSelectedTab());
	}
	
}
