package com.obbenor.webchannel.profile.user;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.core.wcaas.ResourceAccessAuthorizer;
import com.obbenor.webchannel.profile.ProfileUtility;
import com.obbenor.webchannel.profile.org.CustomerProfileUtility;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Struts-style action that gathers the payment methods of a customer contact and its customer, the
 * currency list and the approver list for the user profile payment page.
 */
public class UserPaymentInfo extends WCMashupAction {
	/** Logger */
	private static final Logger log = Logger.getLogger(UserPaymentInfo.class);
	/** Mash-Up ID for Getting the Approver List */
	private static final String GET_APPROVER_LIST_MASHUP = "getAdminList";
	/** Mash-Up ID for getting the Payment Information List */
	private static final String GET_USER_PAYMENT_LIST_MASHUP = "getUserPaymentList";
	/** Mash-Up ID for getting the Payment type List */
	private static final String CUSTOMER_PAYMENT_TYPE_LIST_UTIL_MASHUP = "PaymentTypeListUtil";
	/** Mash-Up ID for getting the Payment Method List */
	private static final String CUSTOMER_PAYMENT_METHOD_LIST_MASHUP = "customer-getPaymentInformation";

	/** Mash-up Resource Access ID */
	private static final String MANAGE_SPENDING_LIMIT_RESOURCE_ID = "/swc/profile/ManageUserSpendingLimit";
    private static final String USER_LIST_RESOURCE_ID = "/swc/profile/ManageUserList";
	private static final String APPROVAL_RESOURCE_ID = "/swc/order/approvals";
	
	/** Map to hold the Currency list */
	private Map<String, String> currencyList;
	/** Map to hold the Approver List */
	private Map<String,String> approverList;
	/** String for the Organization Code */
	private String organizationCode;
	/** String for the Customer ID */
	private String customerId = null;
	private String orgCode = null;
	private String customerContactId = null;
	private String buyerOrgCode = null;
	private String defContactPaymentKey = "";
	private boolean expandSpendingLimitPanel = false;
	private boolean expandProxyPanel = false;
	/** Element to hold the Customer Details */
	private Element customer, contact, customerContactList;
	/** List to hold different Payment Information details of Customer Contact */
	private List<Element> ContactCreditCardList = new ArrayList<Element>(), ContactAccountList = new ArrayList<Element>(), ContactOtherTypeList = new ArrayList<Element>();
	/** List to hold different Payment Information details of Customer */
	private List<Element> CustomerAccountList = new ArrayList<Element>(), CustomerCreditCardList = new ArrayList<Element>(), CustomerOtherTypeList = new ArrayList<Element>();
	/** List to hold Consolidated Payment Information details of Customer and Customer Contact*/
	private List<Element> AccountList = new ArrayList<Element> (), CreditCardList = new ArrayList<Element>(), OtherTypeList = new ArrayList<Element>();
	/** Fields for Approver list in DropDown */
	private List<String> approverLoginidList = new ArrayList<String>();
	private List<String> approverExpNameList = new ArrayList<String>();
    private String isChildCustomer;
	/** Map to hold the Payment Type List */
	private Map<String, String> paymentTypeGroupsMap;
	
	private boolean defPaymentSet = false;
	
	private boolean isUserApprover = false;
	
	/** Error Codes */
	private static final String API_ERROR_PAYMENT_INFO = "Error in getting the Payment Information for Customer Contact : ";
	
	/**
	 * Default execute method.
	 * Gets the Payment Information List for Customer and Customer Contact
	 */
	@Override
	public String execute() {
		try{
			   // Logged before the request parameter is read, so this shows whatever value the
			   // field held on entry.
			   log.info("+++++++++++ customerContactID="+customerContactId);

		         // Request parameters take priority; the logged-in context values below are used
		         // only when a parameter is absent.
		         customerContactId = this.getWCContext().getSCUIContext().getRequest().getParameter("customerContactId");
		         customerId = this.wcContext.getSCUIContext().getRequest().getParameter("customerId");
		         
		         log.info("+++++++++++ customerContactID from Request="+customerContactId);

		         if(customerContactId == null)
		         {
		        	 customerContactId = this.getWCContext().getCustomerContactId();
		         }
		         if(customerId == null)
		         {
		        	 customerId = this.wcContext.getCustomerId();
		         }
		         log.info("+++++++++++ customerID from WCContext="+customerId);
		         log.info("+++++++++++ customerContactID from WCContext="+customerContactId);
			
		         
		// Initializing the Organization Code
         orgCode = this.wcContext.getStorefrontId();
         if(log.isDebugEnabled()){
        	 log.debug("CustomerID "+this.customerId);
        	 log.debug("organizationCode "+this.orgCode);
        	 log.debug("LoginID "+this.customerContactId);
         }
         
         // Falls back to the context customer when the ID is void, i.e. null or empty, so the
         // hierarchy check always has an ID to test.
         String inputCustomerID = customerId;  
         if (YFCCommon.isVoid(inputCustomerID)) {  
               inputCustomerID = this.wcContext.getCustomerId();  
         }  
         // The requested customer must lie within the logged-in customer's hierarchy; otherwise
         // ERROR is returned before any data is read.
         if (!ProfileUtility.isCustInCtxCustHierarchy(inputCustomerID, this.wcContext)) {  
         return WCMashupAction.ERROR;  
         }
         
         try {  
             // Access needs either the user-list resource or self-administration. Any exception
             // from the check is treated as a denial.
             if (!(ResourceAccessAuthorizer.getInstance().isAuthorized(USER_LIST_RESOURCE_ID, getWCContext()) || isSelfAdmin())) {  
                 return WCMashupAction.ERROR;  
             }  
         } catch (Exception e1) {  
             return WCMashupAction.ERROR;  
         }  

        // Runs only after both access checks have passed.
        this.isChildCustomer = ProfileUtility.setCustomerAccess(this.customerId, this.wcContext);
        
		// Getting the Currency list through the Utility Bean
        UtilBean utilBean = new UtilBean();
        currencyList = utilBean.getCustomerCurrency(this.getWCContext(), customerId);
        
        // Getting the Customer Contact Payment List through the Mash-Up API
		getPaymentList(); 
        
		// Combining different payment details to a single Payment list for Customer and Customer contact
		getAccountList().addAll(getContactAccountList());
		// Contact entries come first in each combined list, followed by customer entries. The
		// combined lists are appended to, not cleared, so a second run on the same instance would
		// duplicate entries.
		getAccountList().addAll(getCustomerAccountList());
		getCreditCardList().addAll(getContactCreditCardList());
		getCreditCardList().addAll(getCustomerCreditCardList());
		getOtherTypeList().addAll(getContactOtherTypeList());
		getOtherTypeList().addAll(getCustomerOtherTypeList());
		
		// The inherited default is looked up only when the contact has no default key and the
		// customer's own methods had no default flagged.
		if(YFCCommon.isVoid(this.defContactPaymentKey) && !this.defPaymentSet)
		{
		setInheritedDefaultPayment(); 
		}
		prepareApproverList();
		
			// Failures below are only logged and still return SUCCESS, so the page renders with
			// whatever lists were filled before the error.
			return WCMashupAction.SUCCESS;
		}
		// Catching the API Exceptions
		catch (APIManager.XMLExceptionWrapper a) {
			log.error(API_ERROR_PAYMENT_INFO+this.customerContactId, a.getCause());
		}
		catch(Exception e) {
			log.error(API_ERROR_PAYMENT_INFO+this.customerContactId, e.getCause());
		}
		return WCMashupAction.SUCCESS;
	}

	/**
	 * Adds the first inherited default method that falls in the credit-card or account group to
	 * the matching combined list. Other groups are skipped, and the loop keeps searching.
	 */
	private void setInheritedDefaultPayment() {
		Element customerPayments=null;
		try {
			// On failure customerPayments stays null and nothing is added.
			customerPayments = prepareAndInvokeMashup(CUSTOMER_PAYMENT_METHOD_LIST_MASHUP);
		} catch (APIManager.XMLExceptionWrapper a) {
			log.error("Error in getting the Payment Information for Customer  : " +this.customerId , a.getCause());
		}
		catch(Exception e) {
			log.error("Error in getting the Payment Information for Customer  : "+this.customerId, e.getCause());
		}
		if(customerPayments!=null)
		{
			List<Element> contPaymentList = SCXmlUtils.getElements(customerPayments,
					"/CustomerPaymentMethodList/CustomerPaymentMethod");
			for(Iterator<Element> itr=contPaymentList.iterator();itr.hasNext();)
			{
				Element customerPayment = itr.next();
				if ("Y".equalsIgnoreCase(customerPayment.getAttribute("IsDefaultMethod"))) {
					// The default flag is matched case-insensitively, but IsInherited must be
					// exactly "Y".
					if("Y".equals(customerPayment.getAttribute("IsInherited")))
					{
					// Relies on paymentTypeGroupsMap having been filled by setPaymentList. A
					// payment type missing from the map yields null here, and the equals call then
					// throws.
					String paymentTypeGroup=this.paymentTypeGroupsMap.get(customerPayment.getAttribute("PaymentType"));
					if(paymentTypeGroup.equals("CREDIT_CARD"))
					{
						getCreditCardList().add(customerPayment);
						break;
					}
					else if(paymentTypeGroup.equals("CUSTOMER_ACCOUNT"))
					{
						getAccountList().add(customerPayment);
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * Gets the Payment Information of Customer and Customer Contact
	 */
	public String getPaymentList(){
		try {
			if(log.isDebugEnabled()){
				log.debug("CustomerID "+this.customerId);
				log.debug("organizationCode "+this.organizationCode);
				log.debug("LoginID from context "+this.customerContactId);
			}
			
			customerContactList = prepareAndInvokeMashup(GET_USER_PAYMENT_LIST_MASHUP);
			this.setContact(this.getSingleContact(this.customerContactId));
			// If no contact matches, contact is null, and the following dereference is caught
			// below, leaving every list empty.
			this.customer = SCXmlUtils.getChildElement(this.contact, "Customer");
			this.buyerOrgCode=this.customer.getAttribute("BuyerOrganizationCode");
			if(log.isDebugEnabled()){
				log.debug("CustomerObject " +this.customer);
			}
			setPaymentList();
		}
		catch (Exception e) {
			log.error(API_ERROR_PAYMENT_INFO+this.customerContactId, e.getCause());
		}
		return WCMashupAction.SUCCESS;
	}

	/**
	 * Get the Payment Information for Customer and Customer Contact 
	 * Get the Default Contact Payment Key
	 */
	 
	private void setPaymentList() {
		try {
			Element paymentTypeGroups = this.prepareAndInvokeMashup(CUSTOMER_PAYMENT_TYPE_LIST_UTIL_MASHUP);
			// Get Map with mapping between payment types and their groups
			this.paymentTypeGroupsMap = CustomerProfileUtility.getPaymentTypeGroupsMap(paymentTypeGroups);
			// Set the Payment Information for each Payment Type and Payment ID  for Contact i.e Account, Credit Card, OtherTypes 
			CustomerProfileUtility.setPaymentInfo(contact,
					paymentTypeGroups,ContactCreditCardList,ContactAccountList,ContactOtherTypeList);
			// Set the Payment Information for each Payment Type and Payment ID  for Customer i.e Account, Credit Card, OtherTypes
			CustomerProfileUtility.setPaymentInfo(this.customer,
					paymentTypeGroups,CustomerCreditCardList,CustomerAccountList,CustomerOtherTypeList);
			List<Element> contPaymentList = SCXmlUtils.getElements(
					this.getContact(),
					"/CustomerPaymentMethodList/CustomerPaymentMethod");
			// Set the Default Contact Payment Key
			for(Iterator<Element> itr=contPaymentList.iterator();itr.hasNext();)
			{
				Element contactPayment = itr.next();
				if ("Y".equalsIgnoreCase(contactPayment.getAttribute("IsDefaultMethod"))) {
					this.setDefContactPaymentKey(contactPayment.getAttribute("CustomerPaymentMethodKey"));
				}
			}
			
			List<Element> custPaymentList = SCXmlUtils.getElements(this.customer,
					"/CustomerPaymentMethodList/CustomerPaymentMethod");
			for(Iterator<Element> itr=custPaymentList.iterator();itr.hasNext();)
			{
				Element custPayment = itr.next();
				if ("Y".equalsIgnoreCase(custPayment.getAttribute("IsDefaultMethod"))) {
					this.defPaymentSet = true;
				}
			}
			 
		} catch (Exception e) {
			log.error("Error in getting the Payment Information for Customer Contact : "+this.customerContactId, e.getCause());
		}
	}

	/**
	 * To get a Single Customer Contact Object
	 * @param contactId the Customer Contact ID to look up
	 * @return the matching Customer Contact element, or null
	 */
	private Element getSingleContact(String contactId) {
		Element contact = null;
		try {
			contact = SCXmlUtils.getElementByAttribute(
					this.customerContactList, "/CustomerContact",
					"CustomerContactID", contactId);
		} catch (Exception e) {
			log.error("Error in getting the Payment Information for Customer Contact : "+this.customerContactId, e.getCause());
		}
		return contact;
	}
	
	/**
	 * Builds approverList, which maps contact ID to username, from the approver mashup. The
	 * current contact is left out of the map; finding it there sets isUserApprover instead.
	 */
	private void prepareApproverList() {
		try {
				this.approverLoginidList = UserProfileHelper.getUserLoginidListForResource(this.buyerOrgCode, APPROVAL_RESOURCE_ID, this.wcContext);
				approverList = new HashMap<String, String>();
				// The mashup is called only when at least one login holds the approval resource.
				// Otherwise approverList stays an empty map rather than null.
				if(approverLoginidList.size() > 0){
					Element contactList = this.prepareAndInvokeMashup(GET_APPROVER_LIST_MASHUP);
					if(null != contactList){
					ArrayList<Element> nodeContactList = SCXmlUtils.getChildren(contactList, "CustomerContact");
					Iterator<Element> iter = nodeContactList.iterator();
					while(iter.hasNext()){
						Element contact = iter.next();
						Element user = SCXmlUtils.getChildElement(contact, "User");
						String contactId = contact.getAttribute("CustomerContactID");
						if(!contactId.equals(this.customerContactId))
						{
						// The UserID attribute is read from the contact, but the username comes
						// from the nested User element.
						if(!YFCCommon.isVoid(contact.getAttribute("UserID"))){
							String username = user.getAttribute("Username");
							approverList.put(contactId, username);
						}
					}
						else
						{
							this.isUserApprover = true;
						}
				}
				
			}
			}
		}
		catch (APIManager.XMLExceptionWrapper a) {
			log.error("Error in getting the List of approvers for current Customer : " +this.customerId, a.getCause());
		}
		catch (WCMashupHelper.CannotBuildInputException a) {
			log.error("Error in getting the List of approvers for current Customer : " +this.customerId, a.getCause());
		} 
   }

	/**
	 * @return the "organizationCode"
	 */
	public String getOrganizationCode() {
		return organizationCode;
	}

	/**
	 * @param organizationCode the organizationCode to set
	 */
	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}

	/**
	 * @return the "approverList"
	 */
	public Map<String,String> getApproverList() {
		return approverList;
	}

	/**
	 * @param approverList the approverList to set
	 */
	public void setApproverList(Map<String,String> approverList) {
		this.approverList = approverList;
	}

	/**
	 * @return the "customer"
	 */
	public Element getCustomer() {
		return customer;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(Element customer) {
		this.customer = customer;
	}

	/**
	 * @return the "contact"
	 */
	public Element getContact() {
		return contact;
	}

	/**
	 * @param contact the contact to set
	 */
	public void setContact(Element contact) {
		this.contact = contact;
	}

	/**
	 * @return the "contactCreditCardList"
	 */
	public List<Element> getContactCreditCardList() {
		return ContactCreditCardList;
	}

	/**
	 * @param contactCreditCardList the contactCreditCardList to set
	 */
	public void setContactCreditCardList(List<Element> contactCreditCardList) {
		ContactCreditCardList = contactCreditCardList;
	}

	/**
	 * @return the "customerCreditCardList"
	 */
	public List<Element> getCustomerCreditCardList() {
		return CustomerCreditCardList;
	}

	/**
	 * @param customerCreditCardList the customerCreditCardList to set
	 */
	public void setCustomerCreditCardList(List<Element> customerCreditCardList) {
		CustomerCreditCardList = customerCreditCardList;
	}

	/**
	 * @return the "contactAccountList"
	 */
	public List<Element> getContactAccountList() {
		return ContactAccountList;
	}

	/**
	 * @param contactAccountList the contactAccountList to set
	 */
	public void setContactAccountList(List<Element> contactAccountList) {
		ContactAccountList = contactAccountList;
	}

	/**
	 * @return the "customerAccountList"
	 */
	public List<Element> getCustomerAccountList() {
		return CustomerAccountList;
	}

	/**
	 * @param customerAccountList the customerAccountList to set
	 */
	public void setCustomerAccountList(List<Element> customerAccountList) {
		CustomerAccountList = customerAccountList;
	}

	/**
	 * @return the "contactOtherTypeList"
	 */
	public List<Element> getContactOtherTypeList() {
		return ContactOtherTypeList;
	}

	/**
	 * @param contactOtherTypeList the contactOtherTypeList to set
	 */
	public void setContactOtherTypeList(List<Element> contactOtherTypeList) {
		ContactOtherTypeList = contactOtherTypeList;
	}

	/**
	 * @return the "customerOtherTypeList"
	 */
	public List<Element> getCustomerOtherTypeList() {
		return CustomerOtherTypeList;
	}

	/**
	 * @param customerOtherTypeList the customerOtherTypeList to set
	 */
	public void setCustomerOtherTypeList(List<Element> customerOtherTypeList) {
		CustomerOtherTypeList = customerOtherTypeList;
	}

	/**
	 * @return the "accountList"
	 */
	public List<Element> getAccountList() {
		return AccountList;
	}

	/**
	 * @param accountList the accountList to set
	 */
	public void setAccountList(List<Element> accountList) {
		AccountList = accountList;
	}

	/**
	 * @return the "creditCardList"
	 */
	public List<Element> getCreditCardList() {
		return CreditCardList;
	}

	/**
	 * @param creditCardList the creditCardList to set
	 */
	public void setCreditCardList(List<Element> creditCardList) {
		CreditCardList = creditCardList;
	}

	/**
	 * @return the "otherTypeList"
	 */
	public List<Element> getOtherTypeList() {
		return OtherTypeList;
	}

	/**
	 * @param otherTypeList the otherTypeList to set
	 */
	public void setOtherTypeList(List<Element> otherTypeList) {
		OtherTypeList = otherTypeList;
	}

	/**
	 * @return the "currencyList"
	 */
	public Map<String, String> getCurrencyList() {
		return currencyList;
	}

	/**
	 * @param currencyList the currencyList to set
	 */
	public void setCurrencyList(Map<String, String> currencyList) {
		this.currencyList = currencyList;
	}

	/**
	 * @return the "customerId"
	 */
	public String getCustomerId() {
		return customerId;
	}

	/**
	 * @return the "orgCode"
	 */
	public String getOrgCode() {
		return orgCode;
	}

	/**
	 * @return the "customerContactId"
	 */
	public String getCustomerContactId() {
		return customerContactId;
	}

	/**
	 * @return the approverLoginidList
	 */
	public List<String> getApproverLoginidList() {
		return approverLoginidList;
	}
	
	public void setDefContactPaymentKey(String defContactPaymentKey) {
	  this.defContactPaymentKey = defContactPaymentKey;
	}

	public String getDefContactPaymentKey() {
	  return defContactPaymentKey;
	}
	/**
	 * True only when the user is authorized for the spending-limit resource. Any error counts as
	 * not enabled.
	 */
	public boolean isApproverListEnabled(){
	    try {  
	        if (!ResourceAccessAuthorizer.getInstance().isAuthorized(MANAGE_SPENDING_LIMIT_RESOURCE_ID, getWCContext())) {  
	            return false;  
	        }  
	    } catch (Exception e) {  
	    	log.warn("Error checking user list authorization:" + e);
	        return false;  
	    }  

		return true;
	}

    public String getIsChildCustomer() {
        return this.isChildCustomer;
    }

    public void setIsChildCustomer(String isChildCustomer) {
        this.isChildCustomer = isChildCustomer;
    }
    
	public boolean isUserApprover(){
		return this.isUserApprover;
	}
	
	/**
	 * Compares the requested contact with the logged-in contact. Throws if customerContactId is
	 * null.
	 */
	public boolean isSelfAdmin() {  
	    String loggedInCustomerContactId = this.getWCContext().getCustomerContactId();  
	    if(customerContactId.compareTo(loggedInCustomerContactId) == 0) {  
	        return true;  
	    }  
	    return false;  
	}  
	
	public boolean isExpandSpendingLimitPanel() {
		return expandSpendingLimitPanel;
	}

	public void setExpandSpendingLimitPanel(boolean expandSpendingLimitPanel) {
		this.expandSpendingLimitPanel = expandSpendingLimitPanel;
	}

	public boolean isExpandProxyPanel() {
		return expandProxyPanel;
	}

	public void setExpandProxyPanel(boolean expandProxyPanel) {
		this.expandProxyPanel = expandProxyPanel;
	}
	
	 /**
	  * Each call appends one "UserID" entry per approver login to the stored list. Repeated calls
	  * therefore keep growing it.
	  */
	 public List<String> getApproverExpNameList() {
	        for (int i = 0; i < approverLoginidList.size(); i++) {
	            approverExpNameList.add("UserID");
	        }
	        return approverExpNameList;
       }

	public void setApproverExpNameList(List<String> approverExpNameList) {
	        this.approverExpNameList = approverExpNameList;
        }	

}
