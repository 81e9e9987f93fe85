/*
 * Saves one customer payment method for a storefront request by choosing and invoking a set of
 * mashups. updateCustomerPaymentMethod first loads a map from payment type to type group. When the
 * method is marked default, it fetches the customer's existing methods and records every other
 * non-inherited default so those can be switched to "N" alongside the new one. It then copies an
 * inherited method into the customer, updates an existing method (overriding expiry date and name
 * for credit cards), or creates a new one, adding the defaults mashup where the lists are
 * non-empty. The type-specific getters read the group map, so they only work after that map has
 * been loaded.
 */
package com.obbenor.webchannel.profile.org;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.profile.ProfileUtility;
import com.obbenor.webchannel.utilities.PaymentUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class UpdateCustomerPaymentMethod extends WCMashupAction {

    private static final Logger log = Logger.getLogger(UpdateCustomerPaymentMethod.class);

    private static final String CUSTOMER_GET_PAYMENT_METHOD_MASHUP = "customer-getCustomerPaymentMethod";
    private static final String CUSTOMER_UPDATE_PAYMENT_METHOD_MASHUP = "customer-manageCustomerPaymentMethod";
    private static final String CUSTOMER_CREATE_PAYMENT_METHOD_MASHUP = "customer-createCustomerPaymentMethod";
    private static final String CUSTOMER_UPDATE_PAYMENT_METHOD_DEFAULTS_MASHUP = "customer-updatePaymentMethodDefaults";
    private static final String CUSTOMER_COPY_PAYMENT_METHOD_MASHUP = "customer-CopyCustomerPaymentMethod";
    private static final String CREDIT_CART_PAYMENT_GROUP = "CREDIT_CARD";
    /**
     * Value-map keys for the manage mashup; entries under these paths replace whatever the
     * bindings produced for expiry date and card name.
     */
    private static final String CUSTOMER_CREDIT_CARD_EXP_DATE_EXPR = "/Customer/CustomerPaymentMethodList/CustomerPaymentMethod/@CreditCardExpDate";
    private static final String CUSTOMER_CREDIT_CARD_NAME_EXPR = "/Customer/CustomerPaymentMethodList/CustomerPaymentMethod/@CreditCardName";
    
    private String IS_INHERITED_PAYMENT = "isInheritedPayment";

    Element customerOrganizationEle = null;
	Element customerPaymentEle = null;
	
    /**
     * Maps a payment type code to its group, such as CREDIT_CARD or CUSTOMER_ACCOUNT; filled at
     * the start of updateCustomerPaymentMethod and null before that.
     */
    Map paymentTypeGroups = null;
	Map<String, List<Element>> paymentMethodsMap = null;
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
	private String creditCardType;
	private String country;
	private String accountLimitCurrency;
	private String creditCardExpMonth;
	private String creditCardExpYear;
	private String paymentType;
	
	/**
	 * Parallel to custPaymentKeyList: the entry at index i holds the IsDefaultMethod value ("N" or
	 * "Y") to store for the key at the same index, and every add to one list is paired with an add
	 * to the other.
	 */
	private List<String> isDefaultMethodList = new ArrayList<String>();
	private List<String> custPaymentKeyList = new ArrayList<String>();

	/**
	 * Returns "CustomerPaymentInfo" on success or "error" after recording any exception. The
	 * branch is chosen from customerPmtKey, the isInheritedPayment request flag and whether any
	 * defaults need resetting.
	 */
	public String updateCustomerPaymentMethod() {
		if (log.isDebugEnabled()) {
			log.debug("Class:ManageCustomerPaymentMethod Method:updateCustomerPaymentMethod STARTS");
		}
     
        Map<String, Map<String, String>> paymentTypeGroupsAndDesc = ProfileUtility
				.getPaymentTypes(wcContext, false, "TYPE_GROUP", "TYPE_DESC");
		 
		paymentTypeGroups =  paymentTypeGroupsAndDesc.get("TYPE_GROUP");
		
        try {
            customerId = getWCContext().getSCUIContext().getRequest().getParameter("customerId");
            organizationCode = getWCContext().getCustomerMstrOrg();
            // These locals shadow the bound fields of the same name, so the checks below use the
            // raw request values.
            String creditCardExpMonth = wcContext.getSCUIContext().getRequest().getParameter("creditCardExpMonth");
            String creditCardExpYear = wcContext.getSCUIContext().getRequest().getParameter("creditCardExpYear");
			String isInheritedPayment = getWCContext().getSCUIContext().getRequest().getParameter(IS_INHERITED_PAYMENT);
			String creditCardName = wcContext.getSCUIContext().getRequest().getParameter("creditCardName");
            
			// When the new method is default, the list gets the other defaults as "N" and then
			// this key as "Y". For example, with existing defaults A and B and key B, the lists
			// become [A, B] and [N, Y].
			if("Y".equals(getIsDefaultMethod())) {
				
				// need to get and bind default payment methods and store them in a array
				getAndBindDefaultPaymentMethods();
				
				if(null != getCustomerPmtKey() && !"".equals(getCustomerPmtKey())) {
				
				    custPaymentKeyList.add(getCustomerPmtKey());
				    isDefaultMethodList.add(getIsDefaultMethod());
				}
			}
		    
            // mashupIds is rebuilt for each request, so only mashups added below are invoked as a
            // group.
            mashupIds.clear();
			if(custPaymentKeyList.size() > 0) { 
				mashupIds.add(CUSTOMER_UPDATE_PAYMENT_METHOD_DEFAULTS_MASHUP);		
			} 
			
			// Taken only for an existing key with a non-blank inherited flag; a blank key or flag
			// falls through to the create paths.
			if(null != getCustomerPmtKey() && !"".equals(getCustomerPmtKey()) && !YFCCommon.isVoid(isInheritedPayment)) {
				
				if("Y".equals(isInheritedPayment)) {
					
					// get the getCustomerPaymentMethod Element by calling the oob API
					Element paymentElem = PaymentUtil.getPaymentElemForCopy(customerId,	getCustomerPmtKey(),wcContext);
					if("Y".equals(getIsDefaultMethod()))
					   paymentElem.setAttribute("IsDefaultMethod","Y");
					else
					   paymentElem.setAttribute("IsDefaultMethod","N");
					
					 // The copy input is built from its own bindings, and the fetched payment
					 // element is then appended under CustomerPaymentMethodList.
					 Element input =WCMashupHelper.getMashupInput(CUSTOMER_COPY_PAYMENT_METHOD_MASHUP, wcContext);			
				     Map<String, String> valuemap = evaluateBindingsForMashup(CUSTOMER_COPY_PAYMENT_METHOD_MASHUP,input);
				     populateMashupInput(CUSTOMER_COPY_PAYMENT_METHOD_MASHUP, valuemap, input);
				     Element paymentListElem = SCXmlUtils.getChildElement(input, "CustomerPaymentMethodList");
				     SCXmlUtils.importElement(paymentListElem, paymentElem);
				     // Existing defaults are reset before the copy is saved, so the copied method
				     // is not left alongside another default.
				     if("Y".equals(getIsDefaultMethod())) {
				    	 prepareAndInvokeMashup(CUSTOMER_UPDATE_PAYMENT_METHOD_DEFAULTS_MASHUP);			
					     invokeMashup(CUSTOMER_COPY_PAYMENT_METHOD_MASHUP, input);
				     }else {
				    	 invokeMashup(CUSTOMER_COPY_PAYMENT_METHOD_MASHUP, input); 
				     }
				     
				     
				   
				}else {
					mashupIds.add(CUSTOMER_UPDATE_PAYMENT_METHOD_MASHUP);
				    
				    // For credit cards the mashups are prepared by hand so the bound values can be
				    // adjusted before invocation; other groups go straight through
				    // prepareAndInvokeMashups.
				    if(paymentTypeGroups.get(getPaymentType()).equals(CREDIT_CART_PAYMENT_GROUP)) {
				    	Map<String, Element> inputMap = WCMashupHelper.getMashupInputs(mashupIds,wcContext);
					    Map<String, Map<String, String>> valueMapinput = evaluateBindingsForMashups(inputMap);
					    Map<String, String> valueMapForManagePayment = valueMapinput.get(CUSTOMER_UPDATE_PAYMENT_METHOD_MASHUP);
					    
					    // The expiry date is overridden only when neither the month nor the year
					    // parameter is "00"; otherwise the bound value stays.
					    if(!creditCardExpMonth.equals("00") && !creditCardExpYear.equals("00")) 
					    	valueMapForManagePayment.put(CUSTOMER_CREDIT_CARD_EXP_DATE_EXPR,getCreditCardExpDate());
					   
					    // A posted name equal to the seven-asterisk string is not written, which
					    // keeps the value from the bindings.
					    if(!creditCardName.equals("*******")) 
					    	valueMapForManagePayment.put(CUSTOMER_CREDIT_CARD_NAME_EXPR,creditCardName);
					    
					    valueMapinput.put(CUSTOMER_UPDATE_PAYMENT_METHOD_MASHUP,valueMapForManagePayment);
					    
						// Runs every mashup in inputMap with the adjusted values, including the
						// defaults mashup when one was added.
						populateAndInvokeMashups(valueMapinput,inputMap);
				    	
					  
				    }
				    else {
					  prepareAndInvokeMashups(mashupIds);  
				    }
				}
			} else if(custPaymentKeyList.size() > 0) {
				   mashupIds.add(CUSTOMER_CREATE_PAYMENT_METHOD_MASHUP);
				   prepareAndInvokeMashups(mashupIds);
			} else {
				// A non-default new method needs only the create mashup.
				prepareAndInvokeMashup(CUSTOMER_CREATE_PAYMENT_METHOD_MASHUP);
			}
            
           
            if (log.isDebugEnabled()) {
                log.debug("CustomerObject " + customerOrganizationEle);
            }

            if (log.isDebugEnabled()) {
                log.debug("Address " + customerOrganizationEle);
            }
        }
        catch (Exception Ex) {
            // The exception is stored on the UI context for the error view, and it includes any
            // RuntimeException rethrown by getAndBindDefaultPaymentMethods.
            getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", Ex);
            Ex.printStackTrace();
            return "error";
        }

        if (log.isDebugEnabled()) {
            log.debug("Class:ManageCustomerPaymentMethod Method:updateCustomerPaymentMethod ENDS");
        }
        return "CustomerPaymentInfo";
    }
    
    
    
    /**
     * Sets customerId, organizationCode and customerPmtKey before the get mashup is prepared.
     * Blank request values fall back to the context's customer id and storefront id, and
     * customerPmtKey is overwritten by the request parameter, which may be null.
     */
    private void getAndBindDefaultPaymentMethods() {
        Element customerOrgEle = null;
        customerId = getWCContext().getSCUIContext().getRequest().getParameter("customerId");
        organizationCode = getWCContext().getCustomerMstrOrg();
        customerPmtKey = getWCContext().getSCUIContext().getRequest().getParameter("customerPmtKey");
        if (customerId == null || "".equals(customerId)) {
	        customerId = getWCContext().getCustomerId();
	    }
	    if (organizationCode == null || "".equals(organizationCode)) {
	        organizationCode = getWCContext().getStorefrontId();
	    }
	    
	    try{
	        customerOrgEle = prepareAndInvokeMashup(CUSTOMER_GET_PAYMENT_METHOD_MASHUP);
			bindDefaultPaymentMethods(customerOrgEle);
		    if (log.isDebugEnabled()) { log.debug("customerOrganizationEle: " + customerOrganizationEle); }
		
		}catch(Exception ex){
		    getWCContext().getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", ex);
		    ex.printStackTrace();
		    if (ex instanceof RuntimeException) {
		        throw (RuntimeException) ex;
		    }
		    throw new RuntimeException(ex);
		}
	    
	    
    }
    
    
    /**
     * Adds to the parallel lists each non-inherited default method whose key differs from
     * customerPmtKey, pairing it with "N". A null customerPmtKey matches no key, so all such
     * defaults are added.
     */
    private void bindDefaultPaymentMethods(Element customerOrgEle) {
    
        Element customerPaymentMethodList = SCXmlUtils.getChildElement(customerOrgEle,"CustomerPaymentMethodList");
        ArrayList customerPaymentMethods = SCXmlUtils.getChildren(customerPaymentMethodList,"CustomerPaymentMethod");
        
        Iterator itr = customerPaymentMethods.iterator();
		while (itr.hasNext()) {
			Element customerPaymentMethod = (Element) itr.next();
			String CustomerPmtMethodKey = SCXmlUtils.getAttribute(customerPaymentMethod,"CustomerPaymentMethodKey");
			String isDefaultMethod = SCXmlUtils.getAttribute(customerPaymentMethod,"IsDefaultMethod");
			String isInherited = SCXmlUtils.getAttribute(customerPaymentMethod, "IsInherited");
			// Inherited methods are skipped here; they are never queued for the defaults reset.
			if("Y".equals(isInherited)) continue;
			   
			if("Y".equals(isDefaultMethod) && (getCustomerPmtKey() == null || !getCustomerPmtKey().equals(CustomerPmtMethodKey))) {
				custPaymentKeyList.add(CustomerPmtMethodKey);
				isDefaultMethodList.add("N");
            }
			
	    }
    
    }
    
    /**
     * @return the customerOrganizationEle
     */
    public Element getCustomerOrganizationEle() {
        return customerOrganizationEle;
    }

    /**
     * @param customerEle the customerEle to set
     */
    public void setCustomerOrganizationEle(Element customerEle) {
        this.customerOrganizationEle = customerEle;
    }

    /**
     * @return the customerId
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * @param customerId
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
     * @param organizationCode the organizationCode to set
     */
    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    /**
	 * @return the customerPmtKey
	 */
	public String getCustomerPmtKey() {
		return customerPmtKey;
	}

	/**
	 * @param customerPmtKey
	 *            the customerPmtKey to set
	 */
	public void setCustomerPmtKey(String customerPmtKey) {
		this.customerPmtKey = customerPmtKey;
	}
	
	
	/**
	 * @return the custPaymentKeyList
	 */
	public List<String> getCustPaymentKeyList() {
		return custPaymentKeyList;
	}

	/**
	 * @param custPaymentKeyList the custPaymentKeyList to set
	 */
	public void setCustPaymentKeyList(List<String> custPaymentKeyList) {
		this.custPaymentKeyList = custPaymentKeyList;
	}

	/**
	 * @return the isDefaultMethodList
	 */
	public List<String> getIsDefaultMethodList() {
		return isDefaultMethodList;
	}

	/**
	 * @param isDefaultMethodList the isDefaultMethodList to set
	 */
	public void setIsDefaultMethodList(List<String> isDefaultMethodList) {
		this.isDefaultMethodList = isDefaultMethodList;
	}

	/**
	 * Builds the date from the request's month and year parameters through PaymentUtil rather than
	 * returning the stored field, and returns "" for any group other than CREDIT_CARD.
	 */
	public String getCreditCardExpDate() {
		
	   if(!paymentTypeGroups.get(getPaymentType()).equals(CREDIT_CART_PAYMENT_GROUP)) {
			   return "";
		}
		
		String creditCardExpMonth = wcContext.getSCUIContext().getRequest().getParameter("creditCardExpMonth");
        String creditCardExpYear = wcContext.getSCUIContext().getRequest().getParameter("creditCardExpYear");
		
		return PaymentUtil.getFormattedCreditCardExpDate(creditCardExpMonth,creditCardExpYear); 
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
	 * Normalises the bound flag: "true" or "Y" gives "Y", while null or any other value, such as
	 * "false" or "on", gives "N".
	 */
	public String getIsDefaultMethod() {
		if(null != isDefaultMethod) {
			if("true".equals(isDefaultMethod) || "Y".equals(isDefaultMethod)) 	return "Y";
			else return "N";
		}else {
			return "N";
		}
		
	}

	public void setIsDefaultMethod(String isDefaultMethod) {
		this.isDefaultMethod = isDefaultMethod;
	} 

	/**
	 * @return the paymentTypeGroups
	 */
	public Map getPaymentTypeGroups() {
		return paymentTypeGroups;
	}


	/**
	 * @return the paymentTypeCodes
	 */
	public Map<String, String> getPaymentTypeCodes() {
		return paymentTypeCodes;
	}



	/**
	 * @param paymentTypeCodes the paymentTypeCodes to set
	 */
	public void setPaymentTypeCodes(Map<String, String> paymentTypeCodes) {
		this.paymentTypeCodes = paymentTypeCodes;
	}



	/**
	 * @return the paymentType
	 */
	public String getPaymentType() {
		return paymentType;
	}



	/**
	 * @param paymentType the paymentType to set
	 */
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	/**
	 * Returns "" unless the payment type's group is CREDIT_CARD, so this value is blank for other
	 * payment types.
	 */
	public String getCreditCardType() {
		if(!paymentTypeGroups.get(getPaymentType()).equals(CREDIT_CART_PAYMENT_GROUP)) {
			   return "";
		}
		return creditCardType;
	}

	public void setCreditCardType(String creditCardType) {
		this.creditCardType = creditCardType;
	}

	/**
	 * Like getCreditCardType, this returns the country only for the CREDIT_CARD group and ""
	 * otherwise.
	 */
	public String getCountry() {
		if(!paymentTypeGroups.get(getPaymentType()).equals(CREDIT_CART_PAYMENT_GROUP)) {
			   return "";
		}
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * The currency is returned only when the payment type maps to the CUSTOMER_ACCOUNT group; all
	 * other groups get "".
	 */
	public String getAccountLimitCurrency() {
		if(!paymentTypeGroups.get(getPaymentType()).equals("CUSTOMER_ACCOUNT")) {
			   return "";
		}
		return accountLimitCurrency;
	}

	public void setAccountLimitCurrency(String accountLimitCurrency) {
		this.accountLimitCurrency = accountLimitCurrency;
	}
}
