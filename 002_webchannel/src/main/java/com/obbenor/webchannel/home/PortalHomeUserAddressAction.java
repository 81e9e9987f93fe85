/*
 * Looks up one address to show for the logged-in user. execute invokes the getAddressBook mashup
 * to get the customer element and picks the user's own CustomerContact from it. It then tries the
 * lookup steps listed in the method comment in order and stops at the first match, with
 * getDefaultAddress and getFirstAddress scanning the CustomerAdditionalAddressList children. The
 * chosen address, the contact and the customer are exposed through getters, and every path returns
 * success.
 */
package com.obbenor.webchannel.home;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class PortalHomeUserAddressAction extends WCMashupAction {
	private static final String GET_USER_ADDRESS_MASHUP = "getAddressBook";
	private Element customerEle;
	private Element customerContactEle;
	private Element customerContactAddressEle;
    /*
     * 
     *invoking mashup and then checking for the address in the following order:
		1. The default SoldTo address of the user, else the default non inherited SoldTo address of the customer.
		2. The first SoldTo address of the user.
		3. The first SoldTo address of the customer.
		4. The default BillTo address of the user, else the default non inherited BillTo address of the customer.
		5. The first BillTo address of the user.
		6. The first BillTo address of the customer.
	
     */
	
	@Override
	public String execute() {
		try {			
			// The mashup output serves as the customer element. All later lookups read from it and
			// from customerContactEle.
			customerEle  = this.prepareAndInvokeMashup(GET_USER_ADDRESS_MASHUP);
			
			// With no customer data the action ends here, and the contact and address fields stay
			// unset.
			if(null==customerEle){
				return "success";
			}
			
			// Must run before the address lookups, because getDefaultAddress and the user-level
			// getFirstAddress calls read customerContactEle.
			customerContactEle = getSingleContact();
			
			Element defSoldTo = getDefaultAddress("IsDefaultSoldTo");
			if(defSoldTo!=null){
				customerContactAddressEle =defSoldTo;
				return "success";
			}
			
			Element firstUserSoldTo = getFirstAddress(customerContactEle,"IsSoldTo");
			if(firstUserSoldTo!=null){
				customerContactAddressEle =firstUserSoldTo;
				return "success";
			}
						
			Element firstCustomerSoldTo = getFirstAddress(customerEle	,"IsSoldTo");
			if(firstCustomerSoldTo!=null){
				customerContactAddressEle =firstCustomerSoldTo;
				return "success";
			}
			
			
			Element defBillTo = getDefaultAddress("IsDefaultBillTo");
			if(defBillTo!=null){			
				customerContactAddressEle =defBillTo;
				return "success";
			}
			
			Element firstUserBillTo = getFirstAddress(customerContactEle	,"IsBillTo");
			if(firstUserBillTo!=null){			
				customerContactAddressEle =firstUserBillTo;
				return "success";
			}
			
			Element firstCustomerBillTo = getFirstAddress(customerEle	,"IsBillTo");
			if(firstCustomerBillTo!=null){
				customerContactAddressEle =firstCustomerBillTo;
				return "success";
			}
			
		} catch (APIManager.XMLExceptionWrapper e) {
			e.printStackTrace();
		} catch (WCMashupHelper.CannotBuildInputException e) {
			e.printStackTrace();
		}
		// Reached when no step matched or an exception was caught, so this call leaves
		// customerContactAddressEle unset.
		return "success";
	}

	
	/**
	 * Selects the CustomerContact whose CustomerContactID equals the current user's contact ID
	 * from the context. Any exception is printed and null is returned.
	 */
	private Element getSingleContact(){
		UtilBean util = new 	UtilBean();
		Element contact = null;
		try {
			 String customerContactId =  getWCContext().getCustomerContactId();	
			 contact = util.getElementByAttribute(customerEle, "//Customer/CustomerContactList/CustomerContact", "CustomerContactID", customerContactId, true);
		} catch (Exception e) {
			e.printStackTrace();
		} 		
		
		return contact;
	}
	
	
	


	public Element getCustomerContactAddressEle() {
		return customerContactAddressEle;
	}
	
	public void setCustomerContactAddressEle(Element customerContactAddressEle) {
		this.customerContactAddressEle = customerContactAddressEle;
	}
	
	public Element getCustomerContactEle() {
		return customerContactEle;
	}
	
	public void setCustomerContactEle(Element customerContactEle) {
		this.customerContactEle = customerContactEle;
	}
		
	
	
	public Element getCustomerEle() {
		return customerEle;
	}



	public void setCustomerEle(Element customerEle) {
		this.customerEle = customerEle;
	}



	/**
	 * Checks the user's address list first and returns the first entry whose defAttribute is Y.
	 * Only if none qualifies does it scan the customer's list.
	 */
	private Element getDefaultAddress(String defAttribute){
		Element userAdditionalAddressList =SCXmlUtils.getChildElement(customerContactEle, "CustomerAdditionalAddressList");
		Element customerAdditionalAddressList =SCXmlUtils.getChildElement(customerEle, "CustomerAdditionalAddressList");
		List<Element> AddressList =  SCXmlUtils.getChildren(userAdditionalAddressList, "CustomerAdditionalAddress");
		if (null != AddressList && AddressList.size() > 0) {
			Iterator itr = AddressList.iterator();

			while (itr.hasNext()) {
				Element addrEle = (Element) itr.next();
				String isDefault = addrEle.getAttribute(defAttribute);
				if("Y".equals(isDefault)){
					return addrEle;
				}
			}
		}
		
		List<Element> customerAddressList =  SCXmlUtils.getChildren(customerAdditionalAddressList, "CustomerAdditionalAddress");
		if (null != customerAddressList && customerAddressList.size() > 0) {
			Iterator itr = customerAddressList.iterator();

			while (itr.hasNext()) {
				Element addrEle = (Element) itr.next();
				String isDefault = addrEle.getAttribute(defAttribute);
				String isInherited =  addrEle.getAttribute("IsInherited");
				// A customer-level default is taken only when it is marked as not inherited, so
				// inherited defaults are skipped.
				if(("Y".equals(isDefault)) &&(isInherited==null||isInherited.equals("N"))){
					return addrEle;
				}
			}
		}
		return null;
		
	}
	
	/**
	 * Returns the first CustomerAdditionalAddress, in document order, whose addressType attribute
	 * is Y. For example, with three addresses whose IsSoldTo values are N, Y and Y, it returns the
	 * second. Null means there is no list or no match.
	 */
	private Element getFirstAddress(Element addressElementParent,String addressType){
		Element additionalAddressList =SCXmlUtils.getChildElement(addressElementParent, "CustomerAdditionalAddressList");		
		List<Element> AddressList =  SCXmlUtils.getChildren(additionalAddressList, "CustomerAdditionalAddress");
		if (null != AddressList && AddressList.size() > 0) {
			Iterator itr = AddressList.iterator();

			while (itr.hasNext()) {
				Element addrEle = (Element) itr.next();
				String isAddressType = addrEle.getAttribute(addressType);
				if("Y".equals(isAddressType)){
					return addrEle;
				}
			}
		}
		return null;
		
	}	
	
}
