/*
 * Loads one customer contact's login id and its checkout-type and home-page-view preferences, but
 * only after checking that the requested customer lies within the context customer's hierarchy and
 * that the caller may manage users or is viewing their own contact. execute runs those checks,
 * then getLoginidForCustomerContact calls the mashup and keeps the matched contact element;
 * preferences are read only when a non-empty login id comes back. The remaining methods expose
 * these fields and build one-entry option maps whose labels come from getText.
 */
package com.obbenor.webchannel.profile.user;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.core.wcaas.ResourceAccessAuthorizer;
import com.obbenor.webchannel.profile.ProfileUtility;
import com.obbenor.webchannel.utilities.UserPreferenceUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class UserPreferences extends WCMashupAction{

	/** Logger */
	private static final Logger log =
		Logger.getLogger(UserPreferences.class);
	
	/** Mash-Up Names */
	private static final String GET_LOGIN_FOR_CUST_CONTACT = "getLoginForContact";
    private static final String USER_LIST_RESOURCE_ID = "/swc/profile/ManageUserList";
	
	private String customerContactId;
	private String customerId;
	private Element customerContact;
	private String loginid;
	private String userCheckOutType;
	private String homePageViewMode;
    private String isChildCustomer;
	
	@Override
	public String execute() {
        // A void customerId (null or empty) falls back to the context customer, so the hierarchy
        // check always has an id to test. The later setCustomerAccess call still receives the raw
        // customerId field.
        String inputCustomerID = customerId;  
        if (YFCCommon.isVoid(inputCustomerID)) {  
            inputCustomerID = this.wcContext.getCustomerId();  
        }  
        if (!ProfileUtility.isCustInCtxCustHierarchy(inputCustomerID, this.wcContext)) {  
            return WCMashupAction.ERROR;  
        }  

        try {  
            // Access passes if the caller holds the user-list resource or is looking at their own
            // contact. Any exception, including one thrown from isSelfAdmin, turns into ERROR
            // instead of granting access.
            if (!(ResourceAccessAuthorizer.getInstance().isAuthorized(USER_LIST_RESOURCE_ID, getWCContext()) || isSelfAdmin())) {  
                return WCMashupAction.ERROR;  
            }  
        } catch (Exception e1) {  
            return WCMashupAction.ERROR;  
        }  

        this.isChildCustomer = ProfileUtility.setCustomerAccess(this.customerId, this.wcContext);
        // A failed mashup leaves the helper's initial empty string, which the check below sends to
        // the ERROR result.
        this.loginid = getLoginidForCustomerContact();
        
        if (this.loginid == null || this.loginid.equals("")) {
			log.error("Error in getting details of the Customer Contact for CustomerContactID : "+ this.customerContactId);
			return WCMashupAction.ERROR;
        } else {
	        // Multi_Step is passed as the fallback checkout type. The home-page view below uses
	        // the overload without a fallback.
	        this.userCheckOutType = UserPreferenceUtil.getUserPreference("SWC_CHECKOUT_TYPE", this.getWCContext(), this.loginid, "Multi_Step");
	        this.homePageViewMode = UserPreferenceUtil.getUserPreference("SWC_HOME_PAGE_VIEW", this.getWCContext(), this.loginid);
			return WCMashupAction.SUCCESS;
        }
	}
	
	private String getLoginidForCustomerContact(){
		Element singleContact;
		String userId="";
		try {
			// The mashup returns a contact list; the single entry whose CustomerContactID equals
			// customerContactId is picked from the /CustomerContact elements.
			Element contact = this.prepareAndInvokeMashup(GET_LOGIN_FOR_CUST_CONTACT);
			singleContact = SCXmlUtils.getElementByAttribute(
					contact, "/CustomerContact",
					"CustomerContactID", customerContactId);
			// The matched element is stored before UserID is read, so getCustomerContact returns
			// it even though only the login id drives execute.
			customerContact = singleContact;
			userId = singleContact.getAttribute("UserID");
		}
		catch (APIManager.XMLExceptionWrapper a) {
			log.error("Error in getting customer contact details for Customer Contact : "+this.customerContactId, a.getCause());
		}
		catch (WCMashupHelper.CannotBuildInputException a) {
			log.error("Error in getting customer contact details for Customer Contact : "+this.customerContactId, a.getCause());
		}
		return userId;
	}
	
	public String getHomePageViewMode() {
		return homePageViewMode;
	}
	
	/**
	 * @return the "customerContactId"
	 */
	public String getCustomerContactId() {
		return customerContactId;
	}

	/**
	 * @param customerContactId the customerContactId to set
	 */
	public void setCustomerContactId(String customerContactId) {
		this.customerContactId = customerContactId;
	}

	/**
	 * @return the "customerId"
	 */
	public String getCustomerId() {
		return customerId;
	}

	/**
	 * @param customerId the customerId to set
	 */
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * @return the "loginid"
	 */
	public String getLoginid() {
		return loginid;
	}

	/**
	 * @param loginid the loginid to set
	 */
	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	/**
	 * @return the "customerContact"
	 */
	public Element getCustomerContact() {
		return customerContact;
	}

	public String getUserCheckOutType(){
	  return userCheckOutType; 
	}
	
	public void setUserCheckOutType(String checkOutType){
	  this.userCheckOutType = checkOutType;
	}

    public String getIsChildCustomer() {
        return this.isChildCustomer;
    }

    public void setIsChildCustomer(String isChildCustomer) {
        this.isChildCustomer = isChildCustomer;
    }

	public boolean isSelfAdmin() {  
	    String loggedInCustomerContactId = this.getWCContext().getCustomerContactId();  
	    // compareTo returns 0 only for equal strings. If customerContactId is null this call
	    // throws, and execute's catch maps that to ERROR.
	    if(customerContactId.compareTo(loggedInCustomerContactId) == 0) {  
	        return true;  
	    }  
	    return false;  
	}  

	/**
	 * Each option map holds one key, the stored preference value, mapped to its localized label
	 * from getText. A LinkedHashMap keeps the entries in insertion order for the view.
	 */
	public Map getSingleStepList(){
		  Map singleStepList = new LinkedHashMap();
		  singleStepList.put("Single_Step", this.getText("Single_Step"));
		  return singleStepList;
	 }
   public Map getMultiStepList(){
	  Map multiStepList = new LinkedHashMap();
	  multiStepList.put("Multi_Step", this.getText("Multi_Step"));
	  return multiStepList;
   }
   
   public Map getHomePageViewList(){
	   Map homePageViewList = new LinkedHashMap();
	   homePageViewList.put("Catalog_View", this.getText("Home_Page_View"));
	   return homePageViewList;
    }
   
   public Map getAcctActivityPageViewList(){
	   Map acctActivityViewList = new LinkedHashMap();
	   acctActivityViewList.put("Portal_View", this.getText("Account_Activity_View"));
	   return acctActivityViewList;
    }
}
