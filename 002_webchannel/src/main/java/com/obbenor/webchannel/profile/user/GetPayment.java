/*
 * Backs a payment-method screen, with operation recording "create" or "get". createPayment copies
 * the customer and contact ids from the request, then loads the payment type maps and the country
 * list. execute also reads the payment key, isContact and the default contact payment key, and
 * runs the configured mashups. It then finds the contact, its customer and the
 * CustomerPaymentMethod with that key. Next it reloads the payment types, derives IsDefaultMethod,
 * and loads the country list with long descriptions in a separate try. getPaymentTypeGroups
 * flattens the type-to-group map into one string.
 */
package com.obbenor.webchannel.profile.user;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.CommonCodeDescriptionType;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.profile.ProfileUtility;
import com.obbenor.webchannel.utilities.CommonCodeUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class GetPayment  extends WCMashupAction {
	private static final Logger log = Logger.getLogger(UserGeneralInfo.class);
	private static final String GET_PAYMENT_DETAILS_MASHUP = "getUserPaymentDetails";
	private static final String PAYMENTID_PARAM = "paymentId";
	private static final String CUSTOMERID_PARAM = "customerId";
	private static final String CUSTOMERCONTACTID_PARAM = "customerContactId";
	private static final String ISCONTACT_PARAM = "isContact";
	private static final String DEF_CONTACT_PAYMENT_KEY = "defContactPaymentKey";
	private static final String TYPE_GROUP = "TYPE_GROUP";
	private static final String TYPE_DESC = "TYPE_DESC";
	/**
	 * One shared log message for the three exception types that the country list load can throw.
	 */
	private static final String API_ERROR_COUNTRY_LIST = "Error in loading List of Countries : ";

	private String paymentId;
	private String customerId;
	private String customerContactId;
	private String isContact;
	/**
	 * Empty until execute copies the request parameter in; the parameter may be null.
	 */
	private String defContactPaymentKey="";
	private static final String TRUE = "true";

	private static final String CREATE = "create";
	private static final String GET = "get";
	private String operation;

	private Element customer;
	private Element payment;
	private Element personInfo;
	private Element customerContactList;
	private Map<String, String> countryList;
	/**
	 * Holds the string "true" or "false", not a boolean, as derived in execute.
	 */
	private String IsDefaultMethod;
	/**
	 * Set and read only through its accessors.
	 */
	private Map<String, String> IsCommertial;
	/**
	 * Holds one inner map under TYPE_DESC and one under TYPE_GROUP, matching the two keys passed
	 * to ProfileUtility.getPaymentTypes.
	 */
	Map<String, Map<String, String>> paymentTypeCodesAndGroupsMap = null;
	Map<String, String> paymentTypeCodes = null;
	/**
	 * Read by getPaymentTypeGroups, so that getter depends on one of the entry points having
	 * filled it.
	 */
	Map<String, String> paymentTypeGroups = null;
	private String isChildCustomer;

	public String createPayment() {
		// This reads the customerId field as it is on entry, before the request value is copied in
		// below.
		isChildCustomer =  ProfileUtility.setCustomerAccess(customerId, wcContext);
		setOperation(CREATE);
		setCustomerId(getWCContext().getSCUIContext().getRequest().getParameter(CUSTOMERID_PARAM));
		setCustomerContactId(getWCContext().getSCUIContext().getRequest().getParameter(CUSTOMERCONTACTID_PARAM));
		String organizationCode = getWCContext().getStorefrontId();
		if (log.isDebugEnabled()) {
			log.debug("CustomerID " + getCustomerId());
			log.debug("organizationCode " + organizationCode);
			log.debug("CustomerContactId " + getCustomerContactId());
		}
		
		// Passes true here, where execute passes false; both read the result back under the same
		// two keys.
		paymentTypeCodesAndGroupsMap = ProfileUtility.getPaymentTypes(getWCContext(), true,TYPE_GROUP,TYPE_DESC);
		paymentTypeCodes = paymentTypeCodesAndGroupsMap.get(TYPE_DESC);
		paymentTypeGroups = paymentTypeCodesAndGroupsMap.get(TYPE_GROUP);

		// Each checked exception is logged and then swallowed, so on failure countryList keeps its
		// previous value and the action still returns "success".
		try {
			// This call takes no description type, unlike execute, which asks for
			// CommonCodeDescriptionType.LONG.
			setCountryList(CommonCodeUtil.getCommonCodes("COUNTRY", getWCContext()));
		} catch (XPathExpressionException e) {
			log.error(API_ERROR_COUNTRY_LIST, e.getCause());
		} catch (APIManager.XMLExceptionWrapper e) {
			log.error(API_ERROR_COUNTRY_LIST, e.getCause());
		} catch (WCMashupHelper.CannotBuildInputException e) {
			log.error(API_ERROR_COUNTRY_LIST, e.getCause());
		}

		return "success";
	}

	@Override
	public String execute() {

		isChildCustomer =  ProfileUtility.setCustomerAccess(customerId, wcContext);
		setOperation(GET);

		try {
			setCustomerId(getWCContext().getSCUIContext().getRequest().getParameter(CUSTOMERID_PARAM));
			setCustomerContactId(getWCContext().getSCUIContext().getRequest().getParameter(CUSTOMERCONTACTID_PARAM));
			setPaymentId(getWCContext().getSCUIContext().getRequest().getParameter(PAYMENTID_PARAM));
			setIsContact(getWCContext().getSCUIContext().getRequest().getParameter(ISCONTACT_PARAM));
			// Copied straight from the request; it is not used elsewhere in this class apart from
			// its getter.
			setDefContactPaymentKey(getWCContext().getSCUIContext().getRequest().getParameter(DEF_CONTACT_PAYMENT_KEY));
			String organizationCode = getWCContext().getStorefrontId();
			if (log.isDebugEnabled()) {
				log.debug("CustomerID " + getCustomerId());
				log.debug("organizationCode " + organizationCode);
				log.debug("CustomerContactId " + getCustomerContactId());
				log.debug("PaymentID " + getPaymentId());
			}

			// Results come back keyed by mashup id, and the payment details are read under
			// GET_PAYMENT_DETAILS_MASHUP.
			Map<String, Element> outputMaps = prepareAndInvokeMashups();

			customerContactList = outputMaps.get(GET_PAYMENT_DETAILS_MASHUP);
			// Selects the CustomerContact whose CustomerContactID equals the contact id from the
			// request.
			Element customerContactElem = SCXmlUtils.getElementByAttribute(customerContactList, "/CustomerContact", "CustomerContactID", customerContactId);
			customer = SCXmlUtils.getChildElement(customerContactElem, "Customer");

			if(log.isDebugEnabled()){
				log.debug("CustomerObject "+ customer);
			}

			// The constant is the receiver, so a null isContact searches the customer's payment
			// methods instead of the contact's.
			if(TRUE.equalsIgnoreCase(getIsContact()))
				payment = SCXmlUtils.getElementByAttribute(customerContactElem, "/CustomerPaymentMethodList/CustomerPaymentMethod", "CustomerPaymentMethodKey", getPaymentId());
			else
				payment = SCXmlUtils.getElementByAttribute(getCustomer(), "/CustomerPaymentMethodList/CustomerPaymentMethod", "CustomerPaymentMethodKey", getPaymentId());
			
			// These maps are filled inside the try after the payment lookup, so an exception
			// raised earlier in the block skips this step.
			paymentTypeCodesAndGroupsMap =ProfileUtility.getPaymentTypes(getWCContext(), false, TYPE_GROUP,TYPE_DESC);
			paymentTypeCodes = paymentTypeCodesAndGroupsMap.get(TYPE_DESC);
			paymentTypeGroups = paymentTypeCodesAndGroupsMap.get(TYPE_GROUP);
			// The payment element's first child is taken as the person info. If no payment
			// matched, the exception lands in the catch below.
			setPersonInfo((Element) payment.getFirstChild());
			if (log.isDebugEnabled()) {
				log.debug("Payment "+ payment);
				log.debug(payment.getFirstChild());
			}
			// An IsDefaultMethod attribute of "Y" or "y" gives "true". Anything else gives
			// "false", including an absent attribute, for which DOM getAttribute returns an empty
			// string.
			if("Y".equalsIgnoreCase(payment.getAttribute("IsDefaultMethod")))
				setIsDefaultMethod("true");
			else
				setIsDefaultMethod("false");

		} catch (Exception e) {
			log.error("Error in loading Payment Details for CustomerPaymentMethodKey : "+paymentId, e.getCause());
		}

		// Kept in its own try, so the country list loads even when the payment lookup above
		// failed.
		try {
			setCountryList(CommonCodeUtil.getCommonCodes("COUNTRY", CommonCodeDescriptionType.LONG, getWCContext()));
		} catch (XPathExpressionException e) {
			log.error(API_ERROR_COUNTRY_LIST, e.getCause());
		} catch (APIManager.XMLExceptionWrapper e) {
			log.error(API_ERROR_COUNTRY_LIST, e.getCause());
		} catch (WCMashupHelper.CannotBuildInputException e) {
			log.error(API_ERROR_COUNTRY_LIST, e.getCause());
		}
		return "success";
	}
	

	public Element getCustomer() {
		return customer;
	}

	public void setCustomer(Element customer) {
		this.customer = customer;
	}

	public Element getPayment() {
		return payment;
	}

	public void setPayment(Element payment) {
		this.payment = payment;
	}

	public Map<String, String> getCountryList() {
		return countryList;
	}

	public void setCountryList(Map<String, String> countryList) {
		this.countryList = countryList;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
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

	public String getIsContact() {
		return isContact;
	}

	public void setIsContact(String isContact) {
		this.isContact = isContact;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public Element getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(Element personInfo) {
		this.personInfo = personInfo;
	}

	public String getIsDefaultMethod() {
		return IsDefaultMethod;
	}

	public void setIsDefaultMethod(String isDefaultMethod) {
		IsDefaultMethod = isDefaultMethod;
	}

	public Map<String, String> getIsCommertial() {
		return IsCommertial;
	}

	public void setIsCommertial(Map<String, String> isCommertial) {
		IsCommertial = isCommertial;
	}

	public Map<String, String> getPaymentTypeCodes() {
		return paymentTypeCodes;
	}

	public void setPaymentTypeCodes(Map<String, String> paymentTypeCodes) {
		this.paymentTypeCodes = paymentTypeCodes;
	}
	
	public void setDefContactPaymentKey(String defContactPaymentKey)
	{
		this.defContactPaymentKey = defContactPaymentKey;
	}
	
	public String getDefContactPaymentKey() {
		return defContactPaymentKey;
	}

	public String getIsChildCustomer() {
		return isChildCustomer;
	}

	public void setIsChildCustomer(String isChildCustomer) {
		this.isChildCustomer = isChildCustomer;
	}
	/**
	 * Joins each entry as code:group, with ";" between entries, in the map's iteration order. For
	 * example, {CC=CARD, CHK=CHECK} gives "CC:CARD;CHK:CHECK". The isVoid check skips the
	 * separator before the first entry, and an empty map yields "".
	 */
	public String getPaymentTypeGroups() {
		String paymentTypeGroupAttrib = "";
		Set<String> paymentTypeGroupList = paymentTypeGroups.keySet();
		Iterator<String> iter = paymentTypeGroupList.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (!YFCCommon.isVoid(paymentTypeGroupAttrib)){
				paymentTypeGroupAttrib = paymentTypeGroupAttrib + ";";
			}
			paymentTypeGroupAttrib = paymentTypeGroupAttrib +key+":"+paymentTypeGroups.get(key);
		}
		return paymentTypeGroupAttrib;		
	}

	/**
	 * Takes a map, while the matching getter returns the flattened string built above.
	 */
	public void setPaymentTypeGroups(Map<String, String> paymentTypeCodesWithGroups) {
		this.paymentTypeGroups = paymentTypeCodesWithGroups;
	}
	
}
