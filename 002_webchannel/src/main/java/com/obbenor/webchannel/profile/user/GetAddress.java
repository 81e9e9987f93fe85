/*
 * Backs an address screen in two modes, recorded in operation as "create" or "get". createAddress
 * only copies the customer and contact ids from the request. execute also reads the address id and
 * the isContact flag, then runs the configured mashups. From the returned XML it locates the
 * matching CustomerContact, its Customer and the requested additional address, and exposes them
 * through getters. isContact decides whether the address is found under the contact, where it is
 * editable, or under the customer, where it is read-only. Failures are logged and both entry
 * points still return "success".
 */
package com.obbenor.webchannel.profile.user;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.profile.ProfileUtility;

import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class GetAddress  extends WCMashupAction {

	private static final Logger log = Logger.getLogger(UserGeneralInfo.class);

	private static final String GET_ADDRESS_DETAILS_MASHUP = "getAddressDetails";
	private static final String ADDRESSID_PARAM = "addressId";
	private static final String CUSTOMERID_PARAM = "customerId";
	private static final String CUSTOMERCONTACTID_PARAM = "customerContactId";
	private static final String ISCONTACT_PARAM = "isContact";
	private static final String TRUE = "true";

	private static final String CREATE = "create";
	private static final String GET = "get";
	/**
	 * Holds CREATE or GET, depending on which entry point ran last.
	 */
	private String operation;

	private Element customer;
	private Element address;
	private Element personInfo;
	/**
	 * Raw output of the getAddressDetails mashup, searched for the CustomerContact element that
	 * matches customerContactId.
	 */
	private Element customerContactList;

	/** The parameters passed to the screen. */
	private String addressId;
	private String customerId;
	private String customerContactId;
	private String isContact;
	/**
	 * The three default address ids start empty and change only through their setters.
	 */
	private String defShipToAddId = "";
	private String defBillToAddId = "";
	private String defSoldToAddId = "";
	/**
	 * Written only by execute, through the private setter below.
	 */
	private boolean readOnlyFlag;
	private String isChildCustomer;
 	public String createAddress() {
		// This reads the customerId field as it stands on entry, because the request value is
		// copied into the field only on the next lines.
		isChildCustomer =  ProfileUtility.setCustomerAccess(customerId, wcContext);
		setOperation(CREATE);
		setCustomerId(wcContext.getSCUIContext().getRequest().getParameter(CUSTOMERID_PARAM));
		setCustomerContactId(wcContext.getSCUIContext().getRequest().getParameter(CUSTOMERCONTACTID_PARAM));
		String organizationCode = wcContext.getStorefrontId();
		if (log.isDebugEnabled()) 
		{
			log.debug("CustomerID " + getCustomerId());
			log.debug("organizationCode " + organizationCode);
			log.debug("CustomerContactId " + getCustomerContactId());
		}

		return "success";
	}

	@Override
	public String execute() {

		// As in createAddress, this runs before customerId is refreshed from the request inside
		// the try block.
		isChildCustomer =  ProfileUtility.setCustomerAccess(customerId, wcContext);
		setOperation(GET);

		try 
		{
			setCustomerId(wcContext.getSCUIContext().getRequest().getParameter(CUSTOMERID_PARAM));
			setCustomerContactId(wcContext.getSCUIContext().getRequest().getParameter(CUSTOMERCONTACTID_PARAM));
			setAddressId(wcContext.getSCUIContext().getRequest().getParameter(ADDRESSID_PARAM));
			setIsContact(wcContext.getSCUIContext().getRequest().getParameter(ISCONTACT_PARAM));
			String enterpriseCode = wcContext.getStorefrontId();
			if (log.isDebugEnabled()) 
			{
				log.debug("CustomerID " + getCustomerId());
				log.debug("organizationCode " + enterpriseCode);
				log.debug("CustomerContactId " + getCustomerContactId());
				log.debug("AddressID " + getAddressId());
			}

			// Results come back keyed by mashup id, so the address details are read under
			// GET_ADDRESS_DETAILS_MASHUP.
			Map<String, Element> outputMap = prepareAndInvokeMashups();

			customerContactList = outputMap.get(GET_ADDRESS_DETAILS_MASHUP);
			// Picks the CustomerContact whose CustomerContactID equals the contact id from the
			// request; Customer is its child element.
			Element customerContactElem = SCXmlUtils.getElementByAttribute(customerContactList, "/CustomerContact", "CustomerContactID", customerContactId);
			customer = SCXmlUtils.getChildElement(customerContactElem, "Customer");

			if(log.isDebugEnabled()){
				log.debug("CustomerObject "+ customer);
			}

			// The constant is the receiver, so a missing isContact parameter (null) takes the
			// customer branch. A value such as "TRUE" matches because the comparison ignores case.
			if(TRUE.equalsIgnoreCase(getIsContact()))
			{
				address = SCXmlUtils.getElementByAttribute(customerContactElem, "/CustomerAdditionalAddressList/CustomerAdditionalAddress", "CustomerAdditionalAddressID", getAddressId());
				setReadOnlyFlag(false);
			}
			else
			{
				address = SCXmlUtils.getElementByAttribute(customer, "/CustomerAdditionalAddressList/CustomerAdditionalAddress", "CustomerAdditionalAddressID", getAddressId());
				setReadOnlyFlag(true);
			}

			// The address element's first child is taken as the person info. If no address
			// matched, the exception is caught below and personInfo keeps its earlier value.
			setPersonInfo((Element)address.getFirstChild());
			if(log.isDebugEnabled())
			{
				log.debug("Address "+ address);
				log.debug(address.getFirstChild());
			}

		} 
		catch (Exception e) 
		{
			// Only the cause is logged, and the action still returns "success" with whatever
			// fields were set before the failure.
			log.error("Error in loading address details of CustomerAdditionalAddressID : "+addressId, e.getCause());
		}
		
		return "success";
	}
	
	private void setReadOnlyFlag(boolean readOnly)
	{
		readOnlyFlag = readOnly;
	}

	public boolean getReadOnlyFlag()
	{
		return readOnlyFlag;
	}	
	
	public Element getCustomer() {
		return customer;
	}

	public void setCustomer(Element customer) {
		this.customer = customer;
	}

	public Element getAddress() {
		return address;
	}

	public void setAddress(Element address) {
		this.address = address;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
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

	public String getDefShipToAddId() {
		return defShipToAddId;
	}

	public void setDefShipToAddId(String defShipToAddId) {
		this.defShipToAddId = defShipToAddId;
	}

	public String getDefBillToAddId() {
		return defBillToAddId;
	}

	public void setDefBillToAddId(String defBillToAddId) {
		this.defBillToAddId = defBillToAddId;
	}

	public String getDefSoldToAddId() {
		return defSoldToAddId;
	}

	public void setDefSoldToAddId(String defSoldToAddId) {
		this.defSoldToAddId = defSoldToAddId;
	}

	public String getIsChildCustomer() {
		return isChildCustomer;
	}

	public void setIsChildCustomer(String isChildCustomer) {
		this.isChildCustomer = isChildCustomer;
	}
}
