/*
 * Updates a customer address through a mashup and, when the request marks that address as a
 * default bill-to, ship-to or sold-to address, also demotes the customer's other addresses that
 * hold the same default. The flag setters receive raw request values, which the getters normalize
 * to "Y" or "N". updateCustomerAddress checks those flags, then getAndBindDefaultAddressMethods
 * resolves the customer and organization, fetches the customer's addresses and lets
 * bindDefaultAddressMethods queue each clashing address in the parallel lists, after which the
 * edited address is appended last. A non-empty ID list selects the multi-address mashup path;
 * otherwise the single update mashup runs.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Input is bound into fields through the setters, so every flag must be set before
 * updateCustomerAddress runs. The lists it fills belong to the instance, and entries are only
 * added to them during a call.
 */
public class UpdateCustomerAddress extends WCMashupAction{
	private static final Logger log = Logger
			.getLogger(UpdateCustomerAddress.class);
	/**
	 * Returns the customer element whose CustomerAdditionalAddressList is scanned for clashing
	 * defaults. The update mashup ID below is passed only on the single-address path.
	 */
	private static final String CUSTOMER_GET_ADDRESS_MASHUP = "customer-getCustomerAddressDetails";
	private static final String CUSTOMER_UPDATE_ADDRESS_MASHUP = "customer-manageCustomerAddressDetails";
	private static final String TRUE_VALUE_STRING = "true";

	/**
	 * These are not set by the update flow itself; they are only reached through their accessors
	 * and written to the debug log.
	 */
	Element customerOrganizationEle = null;
	Element customerAddrEle = null;
	private String customerId;
	private String organizationCode;
	private String customerAddressID;
	private String isSoldTo;
	private String isDefaultSoldTo;
	private String isShipTo;
	private String isDefaultShipTo;
	private String isBillTo;
	private String isDefaultBillTo;
	private String isCommercialAddress;
	/**
	 * Parallel lists: an address ID and its six role and default flags are appended together, so
	 * index i of each flag list describes the address at index i of custAddressIDList. Entries for
	 * other addresses come first and the edited address comes last.
	 */
	private List<String> custAddressIDList = new ArrayList<String>();
	private List<String> personInfoAddressIDList = new ArrayList<String>();

	private List<String> isSoldToList = new ArrayList<String>();
	private List<String> isDefaultSoldToList = new ArrayList<String>();
	private List<String> isShipToList = new ArrayList<String>();
	private List<String> isDefaultShipToList = new ArrayList<String>();
	private List<String> isBillToList = new ArrayList<String>();
	private List<String> isDefaultBillToList = new ArrayList<String>();
	private List<String> isCommercialAddressList = new ArrayList<String>();

	/**
	 * Updates the customer address; when it becomes a default address, the
	 * other addresses holding that default are updated as well.
	 * 
	 * @return the result name
	 */
	public String updateCustomerAddress() {
		if (log.isDebugEnabled()) {
			log.debug("Class:ManageCustomerAddress Method:getCustomerAddress STARTS");
		}
		try {

		    // The getters already map "true" to "Y", so this test covers both request forms. When
		    // no default is requested, no addresses are fetched and the lists stay empty.
		    if (("Y".equals(getIsDefaultBillTo())) || ("Y".equals(getIsDefaultShipTo()) || ("Y".equals(getIsDefaultSoldTo())))) {
                // This runs before the edited address is appended so that clashing addresses come
                // first in the lists. It also overwrites customerAddressID from the request
                // parameter.
                getAndBindDefaultAddressMethods();

                // customerAddressID now comes from the request parameter and has no fallback, so a
                // missing or empty parameter leaves the edited address out of the lists.
                if (null != getCustomerAddressID() && !"".equals(getCustomerAddressID())) {
                    custAddressIDList.add(getCustomerAddressID());
                    isDefaultBillToList.add(getIsDefaultBillTo());
                    isDefaultShipToList.add(getIsDefaultShipTo());
                    isDefaultSoldToList.add(getIsDefaultSoldTo());
                    isSoldToList.add(getIsSoldTo());
                    isShipToList.add(getIsShipTo());
                    isBillToList.add(getIsBillTo());
                }
            }

			// Example: the request sets IsDefaultShipTo=true for A2; A1 is default ship-to and
			// bill-to, and A3 is only default bill-to. A1 is queued with IsDefaultShipTo N and
			// IsDefaultBillTo Y, A3 is skipped, and A2 is appended with Y, giving two entries and
			// the multi-mashup path. With no clash and no address ID the lists stay empty and the
			// single update mashup runs instead.
			if (custAddressIDList.size() > 0) {
				prepareAndInvokeMashups();
			} else {
				prepareAndInvokeMashup(CUSTOMER_UPDATE_ADDRESS_MASHUP);
			}

			if (log.isDebugEnabled()) {
				log.debug("CustomerObject " + customerOrganizationEle);
			}

			if (log.isDebugEnabled()) {
				log.debug("Address " + customerAddrEle);
			}

		} catch (Exception Ex) {
			// Any failure, including the one rethrown from the address lookup, is stored in the UI
			// context under SCUI_EXCEPTION_ATTR and mapped to the error result. It replaces any
			// value stored there before.
			getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", Ex);
			Ex.printStackTrace();
			return "error";
		}
		if (log.isDebugEnabled()) {
			log.debug("Class:ManageCustomerAddress Method:getCustomerAddress ENDS");
		}
		// This is reached only when the lookup and the update mashup calls finish without
		// throwing.
		return "CustomerGeneralInfo";

	}

	private void getAndBindDefaultAddressMethods() {
        // Request parameters take precedence over values bound through the setters. Those values
        // are overwritten here even when the parameter is absent.
        customerId = getWCContext().getSCUIContext().getRequest().getParameter("customerId");
        organizationCode = getWCContext().getSCUIContext().getRequest().getParameter("organizationCode");
        customerAddressID = getWCContext().getSCUIContext().getRequest().getParameter("customerAddressID");
        // An empty or missing customer or organization falls back to the context's customer ID or
        // storefront ID.
        if (customerId == null || "".equals(customerId)) {
            customerId = getWCContext().getCustomerId();
        }
        if (organizationCode == null || "".equals(organizationCode)) {
            organizationCode = getWCContext().getStorefrontId();
        }

        // A failure is stored in the UI context and rethrown, so updateCustomerAddress stops
        // and returns the error result instead of updating the address.
        try {
            Element custOrganizationEle = prepareAndInvokeMashup(CUSTOMER_GET_ADDRESS_MASHUP);

            bindDefaultAddressMethods(custOrganizationEle);

            if (log.isDebugEnabled()) {
                log.debug("customerOrganizationEle: " + customerOrganizationEle);
            }
        } catch (Exception ex) {
            getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", ex);
            ex.printStackTrace();
            // Runtime exceptions pass through unchanged, while checked ones are wrapped. For a
            // checked exception, the outer catch therefore stores the wrapper, replacing the
            // original exception set just above.
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }
    }

    private void bindDefaultAddressMethods(Element custOrganizationEle) {
        // Each CustomerAdditionalAddress under CustomerAdditionalAddressList of the fetched
        // element is read in document order, and that order fixes the order of the queued entries.
        Element customerAdditionalAddressList = SCXmlUtils.getChildElement(custOrganizationEle,
                "CustomerAdditionalAddressList");
        ArrayList customerAdditionalAddresses = SCXmlUtils.getChildren(customerAdditionalAddressList,
                "CustomerAdditionalAddress");
        Iterator itr = customerAdditionalAddresses.iterator();

        while (itr.hasNext()) {
            Element customerAdditionalAddress = (Element) itr.next();

            String CustomerAdditionalAddressID = SCXmlUtils.getAttribute(customerAdditionalAddress,
                    "CustomerAdditionalAddressID");
            String isDefSoldTo = SCXmlUtils.getAttribute(customerAdditionalAddress, "IsDefaultSoldTo");
            String isDefShipTo = SCXmlUtils.getAttribute(customerAdditionalAddress, "IsDefaultShipTo");
            String isDefBillTo = SCXmlUtils.getAttribute(customerAdditionalAddress, "IsDefaultBillTo");
            String isInherited = SCXmlUtils.getAttribute(customerAdditionalAddress, "IsInherited");

            // Inherited addresses are never queued, so their defaults are left as they are.
            if ("Y".equals(isInherited)) {
                continue;
            }
            // The edited address is skipped here because updateCustomerAddress appends it
            // afterward with the requested flags. Comparing the ID keeps it from getting two
            // entries.
            if (getCustomerAddressID() != null && getCustomerAddressID().equals(CustomerAdditionalAddressID)) {
                continue;
            }
            // An address is queued only if it holds at least one default that the request also
            // claims; holding only other defaults is not enough.
            if (("Y".equals(getIsDefaultBillTo()) && "Y".equals(isDefBillTo))
                    || ("Y".equals(getIsDefaultSoldTo()) && "Y".equals(isDefSoldTo))
                    || ("Y".equals(getIsDefaultShipTo()) && "Y".equals(isDefShipTo))) {
                custAddressIDList.add(CustomerAdditionalAddressID);
                // Role flags are copied exactly as read from the XML, while the edited address
                // gets the normalized Y or N values from the getters.
                isSoldToList.add(SCXmlUtils.getAttribute(customerAdditionalAddress, "IsSoldTo"));
                isShipToList.add(SCXmlUtils.getAttribute(customerAdditionalAddress, "IsShipTo"));
                isBillToList.add(SCXmlUtils.getAttribute(customerAdditionalAddress, "IsBillTo"));
                
                // Each default is cleared to N only where both the request and this address claim
                // it; otherwise the address keeps its current value. Example: if the request
                // claims default bill-to and this address is default bill-to and ship-to, it is
                // queued with N for bill-to and Y for ship-to.
                if("Y".equals(getIsDefaultBillTo()) && "Y".equals(isDefBillTo)){
                    isDefaultBillToList.add("N");
                } else{
                    isDefaultBillToList.add(isDefBillTo);
                }
                
                if("Y".equals(getIsDefaultSoldTo()) && "Y".equals(isDefSoldTo)){
                    isDefaultSoldToList.add("N");
                }else{
                    isDefaultSoldToList.add(isDefSoldTo);
                }
                if("Y".equals(getIsDefaultShipTo()) && "Y".equals(isDefShipTo)){
                    isDefaultShipToList.add("N");
                }else{
                    isDefaultShipToList.add(isDefShipTo);
                }
            }
        }
    }

	/**
	 * @return the customerId
	 */
	public String getCustomerId() {
		return customerId;
	}

	/**
	 * @param customerId
	 *            the customerId to set
	 */
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * @return the organizationCode
	 */
	public String getOrganizationCode() {
		return organizationCode;
	}

	/**
	 * @param organizationCode
	 *            the organizationCode to set
	 */
	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}

	/**
	 * @return the isBillTo
	 */
	public String getIsBillTo() {
		// Only "true" or "Y" give Y; null, "false", "N" and any other text give N. The other role
		// and default getters follow the same rule, and updateCustomerAddress depends on it when
		// it compares against "Y".
		if (null != isBillTo && (TRUE_VALUE_STRING.equals(isBillTo) || "Y".equals(isBillTo))) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * @param isBillTo
	 *            the isBillTo to set
	 */
	public void setIsBillTo(String isBillTo) {
		this.isBillTo = isBillTo;
	}

	/**
	 * @return the isDefaultBillTo
	 */
	public String getIsDefaultBillTo() {
		if (null != isDefaultBillTo && (TRUE_VALUE_STRING.equals(isDefaultBillTo) || "Y".equals(isDefaultBillTo))) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * @param isDefaultBillTo
	 *            the isDefaultBillTo to set
	 */
	public void setIsDefaultBillTo(String isDefaultBillTo) {
		this.isDefaultBillTo = isDefaultBillTo;
	}

	/**
	 * @return the isDefaultShipTo
	 */
	public String getIsDefaultShipTo() {
		if (null != isDefaultShipTo && (TRUE_VALUE_STRING.equals(isDefaultShipTo) || "Y".equals(isDefaultShipTo))) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * @param isDefaultShipTo
	 *            the isDefaultShipTo to set
	 */
	public void setIsDefaultShipTo(String isDefaultShipTo) {
		this.isDefaultShipTo = isDefaultShipTo;
	}

	/**
	 * @return the isDefaultSoldTo
	 */
	public String getIsDefaultSoldTo() {
		if (null != isDefaultSoldTo && (TRUE_VALUE_STRING.equals(isDefaultSoldTo) || "Y".equals(isDefaultSoldTo))) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * @param isDefaultSoldTo
	 *            the isDefaultSoldTo to set
	 */
	public void setIsDefaultSoldTo(String isDefaultSoldTo) {
		this.isDefaultSoldTo = isDefaultSoldTo;
	}

	/**
	 * @return the isShipTo
	 */
	public String getIsShipTo() {
		if (null != isShipTo && (TRUE_VALUE_STRING.equals(isShipTo) || "Y".equals(isShipTo))) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * @param isShipTo
	 *            the isShipTo to set
	 */
	public void setIsShipTo(String isShipTo) {
		this.isShipTo = isShipTo;
	}

	/**
	 * @return the isSoldTo
	 */
	public String getIsSoldTo() {
		if (null != isSoldTo && (TRUE_VALUE_STRING.equals(isSoldTo) || "Y".equals(isSoldTo))) {
			return "Y";
		} else {
			return "N";
		}
	}

	/**
	 * @param isSoldTo
	 *            the isSoldTo to set
	 */
	public void setIsSoldTo(String isSoldTo) {
		this.isSoldTo = isSoldTo;
	}

	/**
	 * @return the customerEle
	 */
	public Element getCustomerOrganizationEle() {
		return customerOrganizationEle;
	}

	/**
	 * @param customerEle
	 *            the customerEle to set
	 */
	public void setCustomerOrganizationEle(Element customerEle) {
		this.customerOrganizationEle = customerEle;
	}

	/**
	 * @return the customerAddrEle
	 */
	public Element getCustomerAddrEle() {
		return customerAddrEle;
	}

	/**
	 * @param customerAddrEle
	 *            the customerAddrEle to set
	 */
	public void setCustomerAddrEle(Element customerAddrEle) {
		this.customerAddrEle = customerAddrEle;
	}

	/**
	 * @return the customerAddressID
	 */
	public String getCustomerAddressID() {
		return customerAddressID;
	}

	/**
	 * @param customerAddressID
	 *            the customerAddressID to set
	 */
	public void setCustomerAddressID(String customerAddressID) {
		this.customerAddressID = customerAddressID;
	}

	/**
	 * @return the custAddressIDList
	 */
	public List<String> getCustAddressIDList() {
		return custAddressIDList;
	}

	/**
	 * @param custAddressIDList
	 *            the custAddressIDList to set
	 */
	public void setCustAddressIDList(List<String> custAddressIDList) {
		// This replaces the list that the update appends to. A list set here must be non-null and
		// modifiable, because entries are added to it without checks.
		this.custAddressIDList = custAddressIDList;
	}

	/**
	 * @return the isCommercialAddress
	 */
	public String getIsCommercialAddress() {
		// Unlike the other flag getters, this one has three outcomes: "true" or "Y" give Y,
		// "false" or "N" give N, and null or any other text give an empty string.
		if (null != isCommercialAddress && (TRUE_VALUE_STRING.equals(isCommercialAddress) || "Y".equals(isCommercialAddress))) {
			return "Y";
		} else if (null != isCommercialAddress && ("false".equals(isCommercialAddress) || "N".equals(isCommercialAddress))) {
			return "N";
		}
		return "";
	}

	/**
	 * @param isCommercialAddress
	 *            the isCommercialAddress to set
	 */
	public void setIsCommercialAddress(String isCommercialAddress) {
		this.isCommercialAddress = isCommercialAddress;
	}

	/**
	 * @return the isBillToList
	 */
	public List<String> getIsBillToList() {
		return isBillToList;
	}

	/**
	 * @param isBillToList
	 *            the isBillToList to set
	 */
	public void setIsBillToList(List<String> isBillToList) {
		this.isBillToList = isBillToList;
	}

	/**
	 * @return the isCommercialAddressList
	 */
	public List<String> getIsCommercialAddressList() {
		return isCommercialAddressList;
	}

	/**
	 * @param isCommercialAddressList
	 *            the isCommercialAddressList to set
	 */
	public void setIsCommercialAddressList(List<String> isCommercialAddressList) {
		this.isCommercialAddressList = isCommercialAddressList;
	}

	/**
	 * @return the isDefaultBillToList
	 */
	public List<String> getIsDefaultBillToList() {
		return isDefaultBillToList;
	}

	/**
	 * @param isDefaultBillToList
	 *            the isDefaultBillToList to set
	 */
	public void setIsDefaultBillToList(List<String> isDefaultBillToList) {
		this.isDefaultBillToList = isDefaultBillToList;
	}

	/**
	 * @return the isDefaultShipToList
	 */
	public List<String> getIsDefaultShipToList() {
		return isDefaultShipToList;
	}

	/**
	 * @param isDefaultShipToList
	 *            the isDefaultShipToList to set
	 */
	public void setIsDefaultShipToList(List<String> isDefaultShipToList) {
		this.isDefaultShipToList = isDefaultShipToList;
	}

	/**
	 * @return the isDefaultSoldToList
	 */
	public List<String> getIsDefaultSoldToList() {
		return isDefaultSoldToList;
	}

	/**
	 * @param isDefaultSoldToList
	 *            the isDefaultSoldToList to set
	 */
	public void setIsDefaultSoldToList(List<String> isDefaultSoldToList) {
		this.isDefaultSoldToList = isDefaultSoldToList;
	}

	/**
	 * @return the isShipToList
	 */
	public List<String> getIsShipToList() {
		return isShipToList;
	}

	/**
	 * @param isShipToList
	 *            the isShipToList to set
	 */
	public void setIsShipToList(List<String> isShipToList) {
		this.isShipToList = isShipToList;
	}

	/**
	 * @return the isSoldToList
	 */
	public List<String> getIsSoldToList() {
		return isSoldToList;
	}

	/**
	 * @param isSoldToList
	 *            the isSoldToList to set
	 */
	public void setIsSoldToList(List<String> isSoldToList) {
		this.isSoldToList = isSoldToList;
	}

	/**
	 * @return the personInfoAddressIDList
	 */
	public List<String> getPersonInfoAddressIDList() {
		return personInfoAddressIDList;
	}

	/**
	 * @param personInfoAddressIDList
	 *            the personInfoAddressIDList to set
	 */
	public void setPersonInfoAddressIDList(List<String> personInfoAddressIDList) {
		this.personInfoAddressIDList = personInfoAddressIDList;
	}

}
