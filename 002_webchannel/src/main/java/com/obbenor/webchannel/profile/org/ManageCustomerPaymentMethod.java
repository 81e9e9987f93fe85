/*
 * Deletes the customer payment methods whose keys arrive as custPmtMethodKey request values.
 * deleteCustomerPaymentMethod copies those keys into custPaymentKeyList, then invokes the action's
 * mashups, returning "error" on any failure and "CustomerPaymentInfo" otherwise; the mashup
 * outputs are not kept. Most other fields are plain holders that are set and read only through
 * their accessors.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.core.WCMashupAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 *  * This Class is used for Deleting Customer's Payment Method.
 **/
public class ManageCustomerPaymentMethod extends WCMashupAction {

	private static final Logger log =
		Logger.getLogger(ManageCustomerPaymentMethod.class);
	Element customerOrganizationEle = null;
	Element customerPaymentEle = null;
	private String inputNs;
	private SCUIContext scuicontext;
	/**
	 * Raw map, null until setPaymentTypeGroups is called; nothing constrains the types of its
	 * contents.
	 */
	Map paymentTypeGroups= null;
	/**
	 * paymentMethodsMap and paymentTypeCodes are likewise null until their setters run, so readers
	 * must allow for null.
	 */
	Map<String, List<Element>> paymentMethodsMap= null;
	/**
	 * The three payment lists start empty and change only when replaced through their setters.
	 */
	List<Element> customerCreditCardPayments = new ArrayList<Element>();
	List<Element> customerAccountPayments = new ArrayList<Element>();
	List<Element> customerOtherPayments = new ArrayList<Element>();
	Map<String, String> paymentTypeCodes = null;
	private String customerId;
	private String organizationCode;
	private String customerPmtKey;
	private String isDefaultMethod;
	private String creditCardNo;
	private String creditCardExpDate;
	private String creditCardExpMonth;
	private String creditCardExpYear;
	private String paymentType;
	
	/**
	 * Request keys are only appended here, never removed.
	 */
	private List<String> custPaymentKeyList = new ArrayList<String>();
	/**
	 * Starts empty; nothing in this class adds to it, so it holds entries only when set from
	 * outside.
	 */
	private List<String> isDefaultMethodList = new ArrayList<String>();
	
	
	
	public String deleteCustomerPaymentMethod() {
		
		if(log.isDebugEnabled()){
			log.debug("Class:ManageCustomerPaymentMethod Method:getCustomerPaymentMethod STARTS");
		}
		try {
			
			
			// getParameterValues returns null when the parameter is absent, hence the check; with
			// no keys the list stays empty but the mashups still run.
			String[] customerPaymentMethodKeys = getWCContext()
			.getSCUIContext().getRequest()
			.getParameterValues("custPmtMethodKey");
			
			if (null != customerPaymentMethodKeys && customerPaymentMethodKeys.length > 0) {
				custPaymentKeyList.addAll(Arrays.asList(customerPaymentMethodKeys ));
			}
			
			// The returned outputs are discarded; the log below shows customerOrganizationEle as
			// last set through its setter, null by default.
			prepareAndInvokeMashups();
			if(log.isDebugEnabled()){
				log.debug("CustomerObject " + customerOrganizationEle);
			}
			
		}catch (Exception Ex) {
			getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR",Ex);
			return "error";
		}
		
		if(log.isDebugEnabled()){
			log.debug("Class:ManageCustomerPaymentMethod Method:getCustomerPaymentMethod ENDS");
		}
		
		return "CustomerPaymentInfo";
	}

	public List<Element> getCustomerAccountPayments() {
		return customerAccountPayments;
	}

	public void setCustomerAccountPayments(List<Element> customerAccountPayments) {
		this.customerAccountPayments = customerAccountPayments;
	}

	public List<Element> getCustomerCreditCardPayments() {
		return customerCreditCardPayments;
	}

	public void setCustomerCreditCardPayments(
			List<Element> customerCreditCardPayments) {
		this.customerCreditCardPayments = customerCreditCardPayments;
	}

	public List<Element> getCustomerOtherPayments() {
		return customerOtherPayments;
	}

	public void setCustomerOtherPayments(List<Element> customerOtherPayments) {
		this.customerOtherPayments = customerOtherPayments;
	}

	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}

	public void setCustomerOrganizationEle(Element customerEle) {
		this.customerOrganizationEle = customerEle;
	}

	public String getInputNs() {
		return inputNs;
	}

	public void setInputNs(String inputNs) {
		this.inputNs = inputNs;
	}

	public SCUIContext getScuicontext() {
		return scuicontext;
	}

	public void setScuicontext(SCUIContext scuicontext) {
		this.scuicontext = scuicontext;
	}

	public Element getCustomerPaymentEle() {
		return customerPaymentEle;
	}

	public void setCustomerPaymentEle(Element customerPaymentEle) {
		this.customerPaymentEle = customerPaymentEle;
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


	public void setPaymentTypeGroups(Map paymentTypeGroups) {
		this.paymentTypeGroups = paymentTypeGroups;
	}


	public Map<String, List<Element>> getPaymentMethodsMap() {
		return paymentMethodsMap;
	}


	public void setPaymentMethodsMap(
			Map<String, List<Element>> paymentMethodsMap) {
		this.paymentMethodsMap = paymentMethodsMap;
	}


	public String getCustomerPmtKey() {
		return customerPmtKey;
	}


	public void setCustomerPmtKey(String customerPmtKey) {
		this.customerPmtKey = customerPmtKey;
	}


	public List<String> getCustPaymentKeyList() {
		return custPaymentKeyList;
	}


	public void setCustPaymentKeyList(List<String> custPaymentKeyList) {
		this.custPaymentKeyList = custPaymentKeyList;
	}


	public List<String> getIsDefaultMethodList() {
		return isDefaultMethodList;
	}


	public void setIsDefaultMethodList(List<String> isDefaultMethodList) {
		this.isDefaultMethodList = isDefaultMethodList;
	}


	public String getCreditCardExpDate() {
		return creditCardExpDate;
	}


	public void setCreditCardExpDate(String creditCardExpDate) {
		this.creditCardExpDate = creditCardExpDate;
	}


	public String getCreditCardExpMonth() {
		return creditCardExpMonth;
	}


	public void setCreditCardExpMonth(String creditCardExpMonth) {
		this.creditCardExpMonth = creditCardExpMonth;
	}


	public String getCreditCardExpYear() {
		return creditCardExpYear;
	}


	public void setCreditCardExpYear(String creditCardExpYear) {
		this.creditCardExpYear = creditCardExpYear;
	}


	public String getCreditCardNo() {
		return creditCardNo;
	}


	public void setCreditCardNo(String creditCardNo) {
		this.creditCardNo = creditCardNo;
	}


	/**
	 * "true" or "Y" become "Y"; all other values, null included, become "N".
	 */
	public String getIsDefaultMethod() {
		if (null != isDefaultMethod && 
			("true".equals(isDefaultMethod) || "Y".equals(isDefaultMethod) )) {
			return "Y";
		}
		return "N";
	}


	public void setIsDefaultMethod(String isDefaultMethod) {
		this.isDefaultMethod = isDefaultMethod;
	}


	/**
	 * Returned as a raw Map, matching the untyped field.
	 */
	public Map getPaymentTypeGroups() {
		return paymentTypeGroups;
	}


	public Map<String, String> getPaymentTypeCodes() {
		return paymentTypeCodes;
	}


	public void setPaymentTypeCodes(Map<String, String> paymentTypeCodes) {
		this.paymentTypeCodes = paymentTypeCodes;
	}


	public String getPaymentType() {
		return paymentType;
	}


	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
}
