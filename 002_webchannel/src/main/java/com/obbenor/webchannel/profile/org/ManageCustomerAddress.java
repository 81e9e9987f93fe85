/*
 * Serves storefront requests that delete or duplicate a customer's additional addresses. Each
 * public action reads the selected IDs from the "custAddressID" request parameters, calls a mashup
 * by its ID, and keeps the returned customer element in customerOrganizationEle for the view.
 * Duplication runs in a fixed order: it fetches the customer's addresses, copies the selected ones
 * into parallel string lists, and only then calls the update mashup, so those lists are filled
 * before it runs. The flag getters turn "true" or "Y" into "Y" and anything else into "N", and the
 * list getters expose the copied values. Both actions return "CustomerGeneralInfo" on success, or
 * "error" after storing the exception in the UI context.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ManageCustomerAddress extends WCMashupAction {

	private static final Logger log = Logger.getLogger(ManageCustomerAddress.class);
	
	/**
	 * Mashup IDs passed to prepareAndInvokeMashup. The get mashup's result is the element whose
	 * CustomerAdditionalAddressList duplication scans before it calls the update mashup.
	 */
	private static final String CUSTOMER_GET_ADDRESS_MASHUP = "customer-getCustomerAddressDetails";
	private static final String CUSTOMER_UPDATE_ADDRESS_MASHUP = "customer-manageCustomerAddressDetails";
	private static final String CUSTOMER_DELETE_ADDRESS_MASHUP = "customer-deleteCustomerAddressDetails";
	
	/**
	 * Holds the element returned by the latest mashup call. duplicateCustomerAddress fills it from
	 * the get mashup, edits it in place while copying, and finally replaces it with the update
	 * mashup's output.
	 */
	Element customerOrganizationEle = null ; 
	/**
	 * Set only by duplicateCustomerAddress: the CustomerAdditionalAddress in the update output
	 * whose ID equals the first selected ID.
	 */
	Element customerAddrEle = null;
	
	//Hidden Fields
	private String customerId;
	private String organizationCode; 
	private String customerAddressID;
	/**
	 * Raw flag values as given to the setters; the matching getters normalise them to Y/N, or to a
	 * blank for isCommercialAddress.
	 */
	private String isSoldTo;
	private String isDefaultSoldTo;
	private String isShipTo;
	private String isDefaultShipTo;
	private String isBillTo;
	private String isDefaultBillTo;
	private String isCommercialAddress;
	
	//To handle Multiple Address Add/Remove
	private List<String> custAddressIDList = new ArrayList();
	/**
	 * Parallel lists: prepareListForDuplicates appends exactly one entry to each of these for
	 * every selected address, so index i in every list describes the same address.
	 * custAddressIDList, declared above, instead collects the IDs chosen for deletion.
	 */
	private List<String> personInfoAddressIDList = new ArrayList();
	private List<String> personInfoCompanyList = new ArrayList();
	private List<String> personInfoAddressLine1List = new ArrayList();
	private List<String> personInfoAddressLine2List = new ArrayList();
	private List<String> dayPhoneList = new ArrayList();
	private List<String> personInfoCityList = new ArrayList();
	private List<String> personInfoStateList = new ArrayList();
	private List<String> personInfoZipCodeList = new ArrayList();
	private List<String> personInfoCountryList = new ArrayList();
	private List<String> personInfoEMailIDList = new ArrayList();
	private List<String> isSoldToList = new ArrayList();
	private List<String> isDefaultSoldToList = new ArrayList();
	private List<String> isShipToList = new ArrayList();
	private List<String> isDefaultShipToList = new ArrayList();
	private List<String> isBillToList = new ArrayList();
	private List<String> isDefaultBillToList = new ArrayList();
	private List<String> isCommercialAddressList = new ArrayList();
	//For name edit
	private List<String> titleList = new ArrayList();
	/**
	 * Name parts, appended in step with the address lists above.
	 */
	private List<String> firstNameList = new ArrayList();
	private List<String> middleNameList = new ArrayList();
	private List<String> lastNameList = new ArrayList();
	
	private static final String TRUE_VALUE = "true";
	
	/**
	 * Collects the checked address IDs into custAddressIDList and then runs the delete mashup. Any
	 * exception from the call is put in the UI context under SCUI_EXCEPTION_ATTR and turns into
	 * "error".
	 */
	public String deleteCustomerAddress(){

		if(log.isDebugEnabled()){
			log.debug( "Class:ManageCustomerAddress Method:getCustomerAddress STARTS");
		}
		try {
			String[] customerAdditionalAddressIDs = getWCContext().getSCUIContext().getRequest().getParameterValues("custAddressID");
			// getParameterValues gives null when no ID is sent. In that case the list is left as
			// it was and the delete mashup still runs.
			if(null != customerAdditionalAddressIDs && customerAdditionalAddressIDs.length > 0) {
				custAddressIDList.addAll(Arrays.asList(customerAdditionalAddressIDs)); 
			}

			customerOrganizationEle = prepareAndInvokeMashup(CUSTOMER_DELETE_ADDRESS_MASHUP); 
			if(log.isDebugEnabled()){
				log.debug( "CustomerObject " + this.customerOrganizationEle);
			}
		} catch (Exception Ex) {
			getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", Ex);
			return "error";
		}

		if(log.isDebugEnabled()){
			log.debug( "Class:ManageCustomerAddress Method:getCustomerAddress ENDS");
		}
		return "CustomerGeneralInfo";
	}
	
	/**
	 * Loads the customer's addresses, fills the parallel lists from the selected ones, calls the
	 * update mashup, and then looks up the address for the first selected ID in its output. Any
	 * exception along the way is stored under SCUI_EXCEPTION_ATTR and gives "error".
	 */
	public String duplicateCustomerAddress(){

		if(log.isDebugEnabled()){
			log.debug( "Class:ManageCustomerAddress Method:getCustomerAddress STARTS");
		}
		try {
			
			String[] customerAdditionalAddressIDs = getWCContext().getSCUIContext().getRequest().getParameterValues("custAddressID");
			// The first selected ID becomes customerAddressID. With no selection,
			// getParameterValues gives null and this line throws, which the catch turns into
			// "error".
			customerAddressID = customerAdditionalAddressIDs[0];
			// This call must come before the copy step, because it sets customerOrganizationEle to
			// the element whose address list prepareListForDuplicates scans.
			getCustomerAddressDetails();
			prepareListForDuplicates(customerOrganizationEle,customerAdditionalAddressIDs);
			// Runs once the lists are filled; its output replaces the fetched and edited element.
			customerOrganizationEle = prepareAndInvokeMashup(CUSTOMER_UPDATE_ADDRESS_MASHUP); 
			if(log.isDebugEnabled()){
				log.debug( "customerAdditionalAddressIDs :" + customerAdditionalAddressIDs);
				log.debug( "CustomerObject " + this.customerOrganizationEle);
			}
			UtilBean util = new UtilBean();
			// Searches the whole output document along this path for the CustomerAdditionalAddress
			// whose ID equals the first selected ID. With a selection of {A2, A5}, only A2 is
			// looked up.
			customerAddrEle = util.getElementByAttribute(getCustomerOrganizationEle( ).getOwnerDocument(),
					"//Customer/CustomerAdditionalAddressList/CustomerAdditionalAddress", 
					"CustomerAdditionalAddressID" ,customerAdditionalAddressIDs[0], true);
			if(log.isDebugEnabled()){
				log.debug("Address " + customerAddrEle);
			}
		} catch (Exception Ex) {
			getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", Ex);
			Ex.printStackTrace();
			return "error";
		}

		if(log.isDebugEnabled()){
			log.debug( "Class:ManageCustomerAddress Method:getCustomerAddress ENDS");
		}
		return "CustomerGeneralInfo";
	}
	
	/**
	 * Walks the fetched CustomerAdditionalAddressList in document order. For each address whose ID
	 * is among the selected ones, it appends one value to every parallel list, so list order
	 * follows the document, not the selection. Example: addresses A1, A2 and A3 with a selection
	 * of {A3, A1} give two entries per list, A1 at index 0 and A3 at index 1. An ID selected twice
	 * still adds only one entry.
	 */
	private void prepareListForDuplicates(Element customerEle, final String[] customerAdditionalAddressIDs) throws APIManager.XMLExceptionWrapper, WCMashupHelper.CannotBuildInputException {
		String customerId = getCustomerId();
    	String organizationCode =getOrganizationCode();
    	
    	if(customerId == null || "".equals(customerId)){
    		customerId =  getWCContext().getCustomerId();    		
    	}
    	if(organizationCode == null || "".equals(organizationCode)){
    		organizationCode = getWCContext().getStorefrontId();
    		
    	}
    	
		//Collect the selected customer addresses into the screen lists
		Element customerAdditionalAddressList=SCXmlUtils.getChildElement(customerEle,"CustomerAdditionalAddressList");
		ArrayList customerAdditionalAddresses = SCXmlUtils.getChildren(customerAdditionalAddressList,"CustomerAdditionalAddress");
		Iterator itr = customerAdditionalAddresses.iterator();
		while(itr.hasNext()){
			Element customerAdditionalAddress  = (Element) itr.next();
			String CustomerAdditionalAddressID = SCXmlUtils.getAttribute(customerAdditionalAddress, "CustomerAdditionalAddressID");
			//Following code to check if customer address to duplicate selected
			boolean isexists = false;
			// Linear scan that stops at the first match, so the cost is the number of addresses
			// times the number of selected IDs.
			for(String addrId : customerAdditionalAddressIDs) {
				if(addrId.equals(CustomerAdditionalAddressID)){
					isexists = true;
					break;
				}
			}
			//only if the address to duplicate selected , prepare list on screen
			if(isexists) {
				Element personInfo = SCXmlUtils.getChildElement(customerAdditionalAddress, "PersonInfo");
				
				// Blanks the person key and the address ID on the fetched element itself. After
				// this call, customerOrganizationEle no longer shows those keys for the matched
				// addresses, and none of the lists below take them.
				personInfo.setAttribute("PersonInfoKey", "");
				customerAdditionalAddress.setAttribute("CustomerAdditionalAddressID", "");
					
				// Each value falls back to "" when the attribute is absent, so every list still
				// gets its one entry and stays aligned. IsBillTo, IsShipTo and IsSoldTo come from
				// the address element; the rest come from its PersonInfo.
				String isBillTo = (null != SCXmlUtils.getAttribute(customerAdditionalAddress, "IsBillTo"))?SCXmlUtils.getAttribute(customerAdditionalAddress, "IsBillTo"):"";
				String isShipTo=(null != SCXmlUtils.getAttribute(customerAdditionalAddress, "IsShipTo"))?SCXmlUtils.getAttribute(customerAdditionalAddress, "IsShipTo"):"";
				String isSoldTo=(null != SCXmlUtils.getAttribute(customerAdditionalAddress, "IsSoldTo"))? SCXmlUtils.getAttribute(customerAdditionalAddress, "IsSoldTo"):"";
				String eMailID =(null != SCXmlUtils.getAttribute(personInfo, "EMailID"))?SCXmlUtils.getAttribute(personInfo, "EMailID"):"";
				String addressID =(null != SCXmlUtils.getAttribute(personInfo, "AddressID"))?SCXmlUtils.getAttribute(personInfo, "AddressID"):"";
				String title =(null != SCXmlUtils.getAttribute(personInfo, "Title"))?SCXmlUtils.getAttribute(personInfo, "Title"):"";
				String firstName =(null != SCXmlUtils.getAttribute(personInfo, "FirstName"))?SCXmlUtils.getAttribute(personInfo, "FirstName"):"";
				String middleName =(null != SCXmlUtils.getAttribute(personInfo, "MiddleName"))?SCXmlUtils.getAttribute(personInfo, "MiddleName"):"";
				String lastName =(null != SCXmlUtils.getAttribute(personInfo, "LastName"))?SCXmlUtils.getAttribute(personInfo, "LastName"):"";
				String addressLine1 =(null != SCXmlUtils.getAttribute(personInfo, "AddressLine1"))?SCXmlUtils.getAttribute(personInfo, "AddressLine1"):"";
				String addressLine2 =(null != SCXmlUtils.getAttribute(personInfo, "AddressLine2"))?SCXmlUtils.getAttribute(personInfo, "AddressLine2"):"";
				String city =(null != SCXmlUtils.getAttribute(personInfo, "City"))?SCXmlUtils.getAttribute(personInfo, "City"):"";
				String state =(null != SCXmlUtils.getAttribute(personInfo, "State"))?SCXmlUtils.getAttribute(personInfo, "State"):"";
				String zipCode =(null != SCXmlUtils.getAttribute(personInfo, "ZipCode"))?SCXmlUtils.getAttribute(personInfo, "ZipCode"):"";
				String country =(null != SCXmlUtils.getAttribute(personInfo, "Country"))?SCXmlUtils.getAttribute(personInfo, "Country"):"";
				String company =(null != SCXmlUtils.getAttribute(personInfo, "Company"))?SCXmlUtils.getAttribute(personInfo, "Company"):"";
				String isCommercialAddress =(null != SCXmlUtils.getAttribute(personInfo, "IsCommercialAddress"))?SCXmlUtils.getAttribute(personInfo, "IsCommercialAddress"):"";
				String dayPh =(null != SCXmlUtils.getAttribute(personInfo, "DayPhone"))?SCXmlUtils.getAttribute(personInfo, "DayPhone"):"";
				isSoldToList.add(isSoldTo);
				// A copy always gets "N" for the default flags, whatever the source address had.
				isDefaultSoldToList.add("N");
				isShipToList.add(isShipTo);
				isDefaultShipToList.add("N");
				isBillToList.add(isBillTo);
				isDefaultBillToList.add("N");
				isCommercialAddressList.add(isCommercialAddress);
				personInfoAddressIDList.add(addressID);
				personInfoCompanyList.add(company);
				personInfoAddressLine1List.add(addressLine1);
				personInfoAddressLine2List.add(addressLine2);
				personInfoCityList.add(city);
				personInfoStateList.add(state);
				personInfoZipCodeList.add(zipCode);
				personInfoCountryList.add(country);
				personInfoEMailIDList.add(eMailID);
				dayPhoneList.add(dayPh);
				titleList.add(title);
				firstNameList.add(firstName);
				middleNameList.add(middleName);
				lastNameList.add(lastName);
					
				
			}
		}
	}	
	
	
	
	/**
	 * Request values replace customerId, organizationCode and customerAddressID, so a
	 * customerAddressID set by the caller is overwritten by the "customerAddressID" parameter,
	 * which is null when absent. The first two fall back to the context's customer ID and
	 * storefront ID when null or empty. The get mashup's output then goes into
	 * customerOrganizationEle. On failure the field keeps its old value and the exception is
	 * stored under SCUI_EXCEPTION_ATTR.
	 */
	private String getCustomerAddressDetails(){

		customerId=getWCContext().getSCUIContext().getRequest().getParameter("customerId");
		organizationCode=getWCContext().getSCUIContext().getRequest().getParameter("organizationCode");
		customerAddressID=getWCContext().getSCUIContext().getRequest().getParameter("customerAddressID");    	
		
    	if(customerId == null || "".equals(customerId)){
    		customerId =  getWCContext().getCustomerId();    		
    	}
    	if(organizationCode == null || "".equals(organizationCode)){

    		organizationCode = getWCContext().getStorefrontId();    		
    	}
    	
        
        try {

        	customerOrganizationEle = prepareAndInvokeMashup(CUSTOMER_GET_ADDRESS_MASHUP); 
        	
        	if(log.isDebugEnabled()){
	        	log.debug("customerOrganizationEle: " + customerOrganizationEle);
	        }
        	return "success";
        } catch (Exception ex){
        	getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", ex);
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
	/**
	 * Normalises the stored flag: "true" or "Y" give "Y", while null, "false", "N" or any other
	 * text give "N".
	 */
	public String getIsBillTo() {
		if(null != isBillTo && (("true").equals(isBillTo) || ("Y").equals(isBillTo))){
			return "Y";
		}else{
			return "N";
		}
		
	}
	public void setIsBillTo(String isBillTo) {
		this.isBillTo = isBillTo;
	}
	/**
	 * Same rule as getIsBillTo: only "true" or "Y" give "Y".
	 */
	public String getIsDefaultBillTo() {
		if(null != isDefaultBillTo && (("true").equals(isDefaultBillTo) || ("Y").equals(isDefaultBillTo))){
			return "Y";
		}else{
			return "N";
		}
	}
	public void setIsDefaultBillTo(String isDefaultBillTo) {
		this.isDefaultBillTo = isDefaultBillTo;
	}
	/**
	 * Same rule as getIsBillTo: only "true" or "Y" give "Y".
	 */
	public String getIsDefaultShipTo() {
		if(null != isDefaultShipTo && (("true").equals(isDefaultShipTo) || ("Y").equals(isDefaultShipTo))){
			return "Y";
		}else{
			return "N";
		}
		
	}
	public void setIsDefaultShipTo(String isDefaultShipTo) {
		this.isDefaultShipTo = isDefaultShipTo;
	}
	/**
	 * Same rule as getIsBillTo: only "true" or "Y" give "Y".
	 */
	public String getIsDefaultSoldTo() {
		if(null != isDefaultSoldTo && (("true").equals(isDefaultSoldTo) || ("Y").equals(isDefaultSoldTo))){
			return "Y";
		}else{
			return "N";
		}
		
	}
	public void setIsDefaultSoldTo(String isDefaultSoldTo) {
		this.isDefaultSoldTo = isDefaultSoldTo;
	}
	/**
	 * Same rule as getIsBillTo: only "true" or "Y" give "Y".
	 */
	public String getIsShipTo() {
		if(null != isShipTo && (("true").equals(isShipTo) || ("Y").equals(isShipTo))){
			return "Y";
		}else {
			return "N";
		}
		
	}
	public void setIsShipTo(String isShipTo) {
		this.isShipTo = isShipTo;
	}
	/**
	 * Same rule as getIsBillTo: only "true" or "Y" give "Y".
	 */
	public String getIsSoldTo() {
		if(null != isSoldTo && (("true").equals(isSoldTo) || ("Y").equals(isSoldTo))){
			return "Y";
		}else{
			return "N";
		}
		
	}
	public void setIsSoldTo(String isSoldTo) {
		this.isSoldTo = isSoldTo;
	}
	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}
	/**
	 * An element set here is replaced as soon as either action runs a mashup.
	 */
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

	public List<String> getCustAddressIDList() {
		return custAddressIDList;
	}
	/**
	 * Replaces the list instance; deleteCustomerAddress then appends the request IDs to whatever
	 * list is set here.
	 */
	public void setCustAddressIDList(List<String> custAddressIDList) {
		this.custAddressIDList = custAddressIDList;
	}

	/**
	 * Three-way result: "true" or "Y" give "Y", "false" or "N" give "N", and null or any other
	 * value give "". An unset flag therefore stays blank instead of becoming "N".
	 */
	public String getIsCommercialAddress() {
		if(null != isCommercialAddress && (("true").equals(isCommercialAddress) || ("Y").equals(isCommercialAddress))){
			return "Y";
		}else if(null != isCommercialAddress && (("false").equals(isCommercialAddress) || ("N").equals(isCommercialAddress))){
			
			return "N";
		}else{
			return "";
		}
	}

	public void setIsCommercialAddress(String isCommercialAddress) {
		this.isCommercialAddress = isCommercialAddress;
	}

	public List<String> getIsBillToList() {
		return isBillToList;
	}

	public void setIsBillToList(List<String> isBillToList) {
		this.isBillToList = isBillToList;
	}

	public List<String> getIsCommercialAddressList() {
		return isCommercialAddressList;
	}

	public void setIsCommercialAddressList(List<String> isCommercialAddressList) {
		this.isCommercialAddressList = isCommercialAddressList;
	}

	public List<String> getIsDefaultBillToList() {
		return isDefaultBillToList;
	}

	public void setIsDefaultBillToList(List<String> isDefaultBillToList) {
		this.isDefaultBillToList = isDefaultBillToList;
	}

	public List<String> getIsDefaultShipToList() {
		return isDefaultShipToList;
	}

	public void setIsDefaultShipToList(List<String> isDefaultShipToList) {
		this.isDefaultShipToList = isDefaultShipToList;
	}

	public List<String> getIsDefaultSoldToList() {
		return isDefaultSoldToList;
	}

	public void setIsDefaultSoldToList(List<String> isDefaultSoldToList) {
		this.isDefaultSoldToList = isDefaultSoldToList;
	}

	public List<String> getIsShipToList() {
		return isShipToList;
	}

	public void setIsShipToList(List<String> isShipToList) {
		this.isShipToList = isShipToList;
	}

	public List<String> getIsSoldToList() {
		return isSoldToList;
	}

	/**
	 * prepareListForDuplicates appends to the instance set here, so entries already in it stay
	 * ahead of the copied ones.
	 */
	public void setIsSoldToList(List<String> isSoldToList) {
		this.isSoldToList = isSoldToList;
	}

	public List<String> getPersonInfoAddressIDList() {
		return personInfoAddressIDList;
	}

	public void setPersonInfoAddressIDList(List<String> personInfoAddressIDList) {
		this.personInfoAddressIDList = personInfoAddressIDList;
	}

	public List<String> getPersonInfoAddressLine1List() {
		return personInfoAddressLine1List;
	}

	public void setPersonInfoAddressLine1List(
			List<String> personInfoAddressLine1List) {
		this.personInfoAddressLine1List = personInfoAddressLine1List;
	}

	public List<String> getPersonInfoAddressLine2List() {
		return personInfoAddressLine2List;
	}

	public void setPersonInfoAddressLine2List(
			List<String> personInfoAddressLine2List) {
		this.personInfoAddressLine2List = personInfoAddressLine2List;
	}

	public List<String> getPersonInfoCityList() {
		return personInfoCityList;
	}

	public void setPersonInfoCityList(List<String> personInfoCityList) {
		this.personInfoCityList = personInfoCityList;
	}

	public List<String> getPersonInfoCompanyList() {
		return personInfoCompanyList;
	}

	public void setPersonInfoCompanyList(List<String> personInfoCompanyList) {
		this.personInfoCompanyList = personInfoCompanyList;
	}

	public List<String> getPersonInfoCountryList() {
		return personInfoCountryList;
	}

	public void setPersonInfoCountryList(List<String> personInfoCountryList) {
		this.personInfoCountryList = personInfoCountryList;
	}

	public List<String> getPersonInfoEMailIDList() {
		return personInfoEMailIDList;
	}

	public void setPersonInfoEMailIDList(List<String> personInfoEMailIDList) {
		this.personInfoEMailIDList = personInfoEMailIDList;
	}

	public List<String> getPersonInfoStateList() {
		return personInfoStateList;
	}

	public void setPersonInfoStateList(List<String> personInfoStateList) {
		this.personInfoStateList = personInfoStateList;
	}

	public List<String> getPersonInfoZipCodeList() {
		return personInfoZipCodeList;
	}

	public void setPersonInfoZipCodeList(List<String> personInfoZipCodeList) {
		this.personInfoZipCodeList = personInfoZipCodeList;
	}

	public List<String> getDayPhoneList() {
		return dayPhoneList;
	}

	public void setDayPhoneList(List<String> dayPhoneList) {
		this.dayPhoneList = dayPhoneList;
	}
	
	public List<String> getFirstNameList() {
		return firstNameList;
	}

	public void setFirstNameList(List<String> firstNameList) {
		this.firstNameList = firstNameList;
	}

	public List<String> getLastNameList() {
		return lastNameList;
	}

	public void setLastNameList(List<String> lastNameList) {
		this.lastNameList = lastNameList;
	}
	
	public List<String> getMiddleNameList() {
		return middleNameList;
	}

	public void setMiddleNameList(List<String> middleNameList) {
		this.middleNameList = middleNameList;
	}
	
	public List<String> getTitleList() {
		return titleList;
	}

	/**
	 * Replacing one parallel list alone can shift its indexes against the others, since
	 * prepareListForDuplicates appends to all of them in step.
	 */
	public void setTitleList(List<String> titleList) {
		this.titleList = titleList;
	}
}
