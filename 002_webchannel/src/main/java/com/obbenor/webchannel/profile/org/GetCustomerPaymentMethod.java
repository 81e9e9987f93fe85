package com.obbenor.webchannel.profile.org;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.profile.ProfileUtility;
import com.obbenor.webchannel.utilities.UtilBean;
import com.yantra.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Loads the customer through a mashup, picks one payment method by the customerPmtKey request
 * parameter, and loads the payment type codes and groups. Results are held in fields and read back
 * through the getters.
 */
public class GetCustomerPaymentMethod extends WCMashupAction{
    
    private static final Logger log = Logger.getLogger(GetCustomerPaymentMethod.class);
    private static final String CUSTOMER_GET_PAYMENT_METHOD_MASHUP = "customer-getCustomerPaymentMethod";
    
	Element customerOrganizationEle = null;
	Element customerPaymentEle = null;
	
	Map paymentTypeGroups = null;
	Map<String, Map<String,String>> paymentTypeCodesAndGroupsMap = null;
	
	Map<String, List<Element>> paymentMethodsMap = null;
	Map<String, String> paymentTypeCodes = null;
	
	private String customerId;
	private String organizationCode;
	private String isChildCustomer;
	
	private String customerPmtKey;
	private String isDefaultMethod;
	
	private String creditCardNo;
	private String creditCardExpDate;
	private String creditCardExpMonth;
	private String creditCardExpYear;


    /**
	 * Method getCustomerPaymentMethod This method gets the customer Payment Method detail by making mashup
	 * call.
	 * @return "success" or "error"
	 */
	public String getCustomerPaymentMethod() {
		
		UtilBean util = null;
		String returnStr = "success";
		
		// call this method to make sure its not customer trying to access unauthorized customers
		isChildCustomer = ProfileUtility.setCustomerAccess(customerId, wcContext);
		
		if (log.isDebugEnabled()) {
			log.debug("Class:ManageCustomerPaymentMethod Method:getCustomerPaymentMethod STARTS");
		}
		try {
	
			// initialize global variables in this action
			returnStr = getCustomerPaymentMethodDetails(CUSTOMER_GET_PAYMENT_METHOD_MASHUP);
			// If the mashup call failed, returnStr is already "error", but the steps below still
			// run and that value is returned at the end.
			if (log.isDebugEnabled()) {
				log.debug("CustomerObject " + customerOrganizationEle);
			}
			
			util = new UtilBean();
			// This is null when the mashup failed or its output had no entry for this mashup ID.
			// customerPaymentEle then keeps whatever it held before.
			if (customerOrganizationEle != null) {
				
				// get the payment method key from the request to pick the payment method being edited
				String customerPaymentMethodKey = this.getWCContext().getSCUIContext().getRequest().getParameter(
						"customerPmtKey");
					
				try {
					
					// Any lookup failure is only printed, so customerPaymentEle can stay null
					// while the action still returns "success".
					customerPaymentEle = util.getElementByAttribute(getCustomerOrganizationEle().getOwnerDocument(),
							"//Customer/CustomerPaymentMethodList/CustomerPaymentMethod", "CustomerPaymentMethodKey",
							customerPaymentMethodKey, true);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (log.isDebugEnabled()) {
					log.debug("Address " + customerPaymentEle);
				}
			}
			
			// get the list of payment types available
			paymentTypeCodesAndGroupsMap = ProfileUtility.getPaymentTypes(getWCContext(), false,
					"TYPE_GROUP", "TYPE_DESC");
			
			// The map is keyed by the two names passed to getPaymentTypes. If it comes back null,
			// the resulting NullPointerException is caught below and "error" is returned.
			paymentTypeCodes = paymentTypeCodesAndGroupsMap.get("TYPE_DESC");
			
			paymentTypeGroups = paymentTypeCodesAndGroupsMap.get("TYPE_GROUP");
			
		} catch (Exception Ex) {
			
			// This overwrites any exception stored earlier under the same attribute in this
			// context.
			getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", Ex);
			Ex.printStackTrace();
			return "error";
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Class:ManageCustomerPaymentMethod Method:getCustomerPaymentMethod ENDS");
		}
		
		return returnStr;
	}

	
	/**
	 * Method getCustomerPaymentMethodDetails This method gets the customer Payment Method detail by making mashup
	 * call with CustomerId and OrganizationCode. 
	 * @return "success" or "error"
	 */
	private String getCustomerPaymentMethodDetails(String mashupID) {

		// Request parameters replace any values set earlier through the setters, including null
		// when a parameter is absent.
		customerId = this.getWCContext().getSCUIContext().getRequest().getParameter("customerId");
		organizationCode = this.getWCContext().getSCUIContext().getRequest().getParameter("organizationCode");
		customerPmtKey = this.getWCContext().getSCUIContext().getRequest().getParameter("customerPmtKey");

		// A missing or empty customerId falls back to the logged-in customer, and organizationCode
		// falls back to the storefront ID.
		if (customerId == null || "".equals(customerId))
			customerId = this.getWCContext().getCustomerId();
				
		if (organizationCode == null || "".equals(organizationCode))
			organizationCode = this.getWCContext().getStorefrontId();

		try {
			// Invoke the mashup and get the Customer Object
			Map<String, Element> outputMaps = this.prepareAndInvokeMashups();
			// This is null if no output was returned under this mashup ID. Callers check for null
			// before using it.
			customerOrganizationEle = outputMaps.get(mashupID);

			if (log.isDebugEnabled()) {
				log.debug("customerOrganizationEle: " + customerOrganizationEle);
			}
			
		} catch (Exception ex) {
			
			this.getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", ex);
			ex.printStackTrace();
			return "error";
		}
		
		return "success";
	}
	
	/**
	 * @return the Element object of customer returned by the getCustomerPaymentMethod mashup
	 */
	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}

	/**
	 * @param customerEle - the Element object containing the Customer details
	 */
	public void setCustomerOrganizationEle(Element customerEle) {
		this.customerOrganizationEle = customerEle;
	}
	
	/**
	 * @return the customer payment method Element selected by its key
	 */
	public Element getCustomerPaymentEle() {
		return customerPaymentEle;
	}

	/**
	 * @param customerPaymentEle - the Element object containing the Customer payment method details
	 */
	public void setCustomerPaymentEle(Element customerPaymentEle) {
		this.customerPaymentEle = customerPaymentEle;
	}
	
	/**
	 * @param All payment type groups
	 */
	public void setPaymentTypeGroups(Map paymentTypeGroups) {
		this.paymentTypeGroups = paymentTypeGroups;
	}
	
	/**
	 * @return a map of payment method element lists
	 */
	public Map<String, List<Element>> getPaymentMethodsMap() {
		return paymentMethodsMap;
	}

	/**
	 * @param a map of the available payment method elements.
	 */
	public void setPaymentMethodsMap(Map<String, List<Element>> paymentMethodsMap) {
		this.paymentMethodsMap = paymentMethodsMap;
	}
	
	/**
	 * @return the CustomerPmtKey
	 */
	public String getCustomerPmtKey() {
		return customerPmtKey;
	}

	/**
	 * @param customerPmtKey
	 */
	public void setCustomerPmtKey(String customerPmtKey) {
		this.customerPmtKey = customerPmtKey;
	}
	
	/**
	 * @return the creditCardExpDate
	 */
	public String getCreditCardExpDate() {
		return creditCardExpDate;
	}

	/**
	 * @param creditCardExpDate
	 */
	public void setCreditCardExpDate(String creditCardExpDate) {
		this.creditCardExpDate = creditCardExpDate;
	}
	
	/**
	 * @return the creditCardExpMonth
	 */
	public String getCreditCardExpMonth() {
		return creditCardExpMonth;
	}

	/**
	 * @param creditCardExpMonth
	 */
	public void setCreditCardExpMonth(String creditCardExpMonth) {
		this.creditCardExpMonth = creditCardExpMonth;
	}
	
	/**
	 * @return the creditCardExpYear
	 */
	public String getCreditCardExpYear() {
		return creditCardExpYear;
	}

	
	/**
	 * @param creditCardExpYear
	 */
	public void setCreditCardExpYear(String creditCardExpYear) {
		this.creditCardExpYear = creditCardExpYear;
	}
	
	
	/**
	 * @return the creditCardNo
	 */
	public String getCreditCardNo() {
		return creditCardNo;
	}

	/**
	 * @param creditCardNo
	 */
	public void setCreditCardNo(String creditCardNo) {
		this.creditCardNo = creditCardNo;
	}
	
	
	/**
	 * @return "Y" if isDefaultMethod is "true" or "Y", otherwise "N"
	 */
	public String getIsDefaultMethod() {
		
		// The comparison is case-sensitive, so "TRUE" or "y" yields "N".
		if (null != isDefaultMethod && ("true".equals(isDefaultMethod) || "Y".equals(isDefaultMethod))) {
			return "Y";
		}
		return "N";
	}

	/**
	 * @param isDefaultMethod
	 */
	public void setIsDefaultMethod(String isDefaultMethod) {
		this.isDefaultMethod = isDefaultMethod;
	}

	
	/**
	 * @return the paymentTypeGroups as "key:value" pairs separated by ";"
	 */
	public String getPaymentTypeGroups() {
		// For example, groups {CC=CREDIT, GC=GIFT} give "CC:CREDIT;GC:GIFT", in the map's
		// iteration order. An empty map gives "". This throws NullPointerException if the groups
		// were never loaded.
		String paymentTypeGroupAttrib = "";
		
		// The raw map's keys are assumed to be Strings. Any other key type fails with
		// ClassCastException at iter.next().
		Set<String> paymentTypeGroupList = paymentTypeGroups.keySet();
		Iterator<String> iter = paymentTypeGroupList.iterator();
		
		while (iter.hasNext()) {
			String key = iter.next();
			
			// The separator goes only between pairs. The string is empty only before the first
			// pair, because every pair adds ":".
			if (!YFCCommon.isVoid(paymentTypeGroupAttrib)) {
				paymentTypeGroupAttrib = paymentTypeGroupAttrib + ";";
			}
			
			paymentTypeGroupAttrib = paymentTypeGroupAttrib + key + ":" + paymentTypeGroups.get(key);
		} 
		
		return paymentTypeGroupAttrib;
	}

	/**
	 * @return the paymentTypeCodes
	 */
	public Map<String,String> getPaymentTypeCodes() {
		return paymentTypeCodes;
	}

	/**
	 * @param paymentTypeCodes
	 */
	public void setPaymentTypeCodes(Map<String,String> paymentTypeCodes) {
		this.paymentTypeCodes = paymentTypeCodes;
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


	/**
	 * @return the isChildCustomer
	 */
	public String getIsChildCustomer() {
		return isChildCustomer;
	}

	/**
	 * @param isChildCustomer
	 */
	public void setIsChildCustomer(String isChildCustomer) {
		this.isChildCustomer = isChildCustomer;
	}
}
