/*
 * Creates a customer organization profile under a parent customer, refusing the request when the
 * submitted customer ID already exists among that parent's children. createNewCustomerProfile runs
 * isDuplicateCustomerID first and calls populateCustomerDetails only when no match is found. The
 * customerId and organizationCode fields are shared by both steps: the duplicate check briefly
 * replaces customerId with the request's parentCustomerId and restores both fields afterwards, and
 * populateCustomerDetails fills them from the context when they are empty.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 *  * This Class is used for Managing Creating Customer Organization Profile.
 **/
public class NewCustomerProfileAction extends WCMashupAction {
	
	private static final Logger log =
		Logger.getLogger(NewCustomerProfileAction.class);
	
	
	private static final String CUSTOMER_CREATE_CUSTOMER_PROFILE = 
		"customer-createCustomerProfile";
	private static final String CUSTOMER_CORPORATE_INFO_MASHUP = "cust-GetCustomerCorpInfo";
	private static final String CUSTOMER_CHILD_CUSTOMERS_MASHUP =
							"cust-getCustomerList";
	private String customerId;
	private String organizationCode;
	
	private String currency;
	private String isDefaultCurrency;
	private String parentCustomerKey;
	
	
	/**
	 * Output of the create mashup; stays null until populateCustomerDetails stores a result.
	 */
	Element customerOrganizationEle = null;
	
	
	
	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}

	public void setCustomerOrganizationEle(Element customerOrganizationEle) {
		this.customerOrganizationEle = customerOrganizationEle;
	}

	public String createNewCustomerProfile() {
		if(log.isDebugEnabled()){
			log.debug("Class:NewCustomerProfileAction Method:manageGeneralInfo STARTS");
		}
		// Set to "Y" on every call, overriding any value bound from the request before the check
		// and the create run.
		isDefaultCurrency = "Y";
		String returnStr = "CustomerGeneralInfo";
		// The duplicate check must come first so that the create mashup is never invoked for an ID
		// that already exists under the parent.
		if (!isDuplicateCustomerID()) {
			// populateCustomerDetails returns only "success" or "error", so any other outcome
			// leaves the "CustomerGeneralInfo" result in place.
			if ("error".equals(populateCustomerDetails(CUSTOMER_CREATE_CUSTOMER_PROFILE))) {
				returnStr = "error";
			}
		}
		else {
			addActionError(getText("Duplicate_Customer_ID_Exists"));
			returnStr = "error";
		}
		if(log.isDebugEnabled()){
			log.debug("Class:NewCustomerProfileAction Method:manageGeneralInfo ENDS");
		}
		 return returnStr;

	}
	
	/**
	* This Method is used for Populating Customer Organization Details
	* @param mashupID mashup to invoke
	* 
	* @return "success" or "error"
	*/
	private String populateCustomerDetails(String mashupID){
		
		if(log.isDebugEnabled()){
			log.debug("Class:NewCustomerProfileAction Method:populateCustomerDetails STARTS");
		}
		customerId = getCustomerId();
        organizationCode = getOrganizationCode();
        // A null or empty customer ID falls back to the logged-in context customer, and an empty
        // organization code falls back to the context's master organization.
        if ( customerId == null || "".equals(customerId) ){
        	customerId = getWCContext().getCustomerId();
        }
        if ( organizationCode == null || "".equals(organizationCode) ){
        	 organizationCode = getWCContext().getCustomerMstrOrg();
        }
        
		if(log.isDebugEnabled()){
			log.debug("Class:NewCustomerProfileAction CustomerID WC :"
					+ getWCContext().getCustomerId()
					+ "---  request :"
					+getCustomerId()+"=="
					);
			log.debug("Class:NewCustomerProfileAction organizationCode WC :"
					+ getWCContext().getStorefrontId()
					+ "---  request :"
					+getOrganizationCode()+"=="
					);
		}
		try{
			// With a non-empty currency, the result is read from the map by mashupID; if the map
			// has no such key, customerOrganizationEle becomes null and the method still returns
			// "success".
			if(null != getCurrency() && !"".equals(getCurrency())) {
	            Map<String, Element> outputMaps = prepareAndInvokeMashups();
	            customerOrganizationEle= (Element)outputMaps.get(mashupID);
			}
			else {
				customerOrganizationEle =prepareAndInvokeMashup(mashupID);
			}
							
	    }catch (Exception Ex) {
	            // The exception is stored in the UI context under SCUI_EXCEPTION_ATTR, and the
	            // method returns "error" without writing its END log.
	            getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR",Ex);
	            Ex.printStackTrace();
	            return "error";
		}
		
		if(log.isDebugEnabled()){
			log.debug("Class:NewCustomerProfileAction Method:populateCustomerDetails END");
		}
		return "success";
	}
	
	private Boolean isDuplicateCustomerID() {
		// Both values are saved because customerId is replaced by the parent ID below while the
		// lookup mashups run.
		String currCustID = customerId;
		String currOrganizationCode = organizationCode;
		
		HttpServletRequest request = getWCContext().getSCUIContext().getRequest();
		//look up the parent customer by the requested parentCustomerId
		customerId = request.getParameter("parentCustomerId");
		try { 
			Element parentCustomer = prepareAndInvokeMashup(CUSTOMER_CORPORATE_INFO_MASHUP);
			if (null != parentCustomer) {
				parentCustomerKey = SCXmlUtils.getAttribute(parentCustomer,"CustomerKey");
				// The child list is fetched only when the parent lookup returned an element;
				// parentCustomerKey is recorded from that parent first.
				Element customerListEle = prepareAndInvokeMashup(CUSTOMER_CHILD_CUSTOMERS_MASHUP, "childCustomerList");
				if (null != customerListEle) {
					List<Element> customersList = SCXmlUtils.getChildren(customerListEle, "Customer");
					if (null != customersList && customersList.size() > 0) {
						Iterator itr = customersList.iterator();
						while (itr.hasNext()) {
							Element childCust = (Element) itr .next();
							
							// Matching is exact and case-sensitive; a null submitted ID never
							// matches, so the customer is then treated as not a duplicate.
							if (currCustID != null && currCustID.equals(childCust.getAttribute("CustomerID"))) {
								customerId = currCustID;
								organizationCode = currOrganizationCode;
								// The finally block still runs after this return, so both fields
								// hold the submitted values again.
								return true;
							}
							if (log.isDebugEnabled()) {
								log.debug("Class:GetCustomerOrganizationAction Method:populateChildCustomerList"
										+ childCust.getAttribute("CustomerID")
										+ ","
										+ childCust
												.getAttribute("OrganizationCode"));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// The exception is swallowed and the method falls through to return false, so the
			// create proceeds after a failed lookup.
			e.printStackTrace();
		}
		
		finally {
			customerId = currCustID;
			organizationCode = currOrganizationCode;
		}
		customerId = currCustID;
		organizationCode = currOrganizationCode;
		// False covers a missing parent, an empty or missing child list, no matching ID, or a
		// failed lookup.
		return false;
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


	public String getIsDefaultCurrency() {
		return isDefaultCurrency;
	}


	public void setIsDefaultCurrency(String isDefaultCurrency) {
		this.isDefaultCurrency = isDefaultCurrency;
	}


	public String getParentCustomerKey() {
		return parentCustomerKey;
	}
	
	public void setParentCustomerKey(String parentCustomerKey) {
		this.parentCustomerKey = parentCustomerKey;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}


}
