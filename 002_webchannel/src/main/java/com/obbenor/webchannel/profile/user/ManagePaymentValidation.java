/*
 * Validates the add or edit payment method form on the server and collects errors in jsonData as
 * ValidationEntry items keyed by UI field names. The request's paymentType is mapped to its
 * payment type group, and only the CREDIT_CARD group is checked. With no paymentId (a new method),
 * the required fields, the card number, the expiry date and duplicates among the user's saved
 * methods are all checked. With a paymentId (an edit), only the expiry month and year are checked,
 * including the "00" placeholders allowed by the encryption rule. Other payment type groups get no
 * checks from this class.
 */
package com.obbenor.webchannel.profile.user;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.obbenor.webchannel.profile.ProfileUtility;
import com.obbenor.webchannel.utilities.PaymentUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Perform the server side Validation of Payment Required Fields.
 *
 * If payment Type is Credit card then validate CC is not Expired.
 *
 */
public class ManagePaymentValidation extends AbstractWCFormFieldValidation{
	private final static Logger log = Logger.getLogger(ManagePaymentValidation.class);  

	/**
	 * Resource package used to look up every localized message this class adds.
	 */
	public static final String USER_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.profile.user.package";
	
	/**
	 * Rule name passed to PaymentUtil.getEncryptionRuleValue; a value of "Y" lets "00" stand for
	 * an unset expiry month or year.
	 */
	private static final String ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE = "ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP";
	
	private static final String YES_VALUE = "Y";
	
	/**
	 * Length of the card number suffix compared with the stored DisplayCreditCardNo in
	 * isDuplicatePaymentMethod.
	 */
	private static final int NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD = 4;

	/**
	 * Field key for errors from validateccNo, so they show at the card number input.
	 */
	private static final String CC_UI_FILED_NAME="cardToken";
	private static final String CC_EXP_MONTH_UI_FILED_NAME = "creditCardExpMonth";
	private static final String CC_EXP_YEAR_UI_FILED_NAME = "creditCardExpYear";
	private static final String EXP_ERROR_DIV_UI_FIELD_NAME = "expErrordiv";

	public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {
		
		// Two maps come back, keyed "TYPE_GROUP" and "TYPE_DESC"; only the group map, from payment
		// type to group, is used here.
		Map<String, Map<String,String>> paymentTypeGroupsAndDesc = ProfileUtility.getPaymentTypes(wcContext, false, "TYPE_GROUP","TYPE_DESC");
		Map paymentTypeGroups = paymentTypeGroupsAndDesc.get("TYPE_GROUP");

		String paymentType=wcContext.getSCUIContext().getRequest().getParameter("paymentType");
	    
		String paymentTypeGroup = (String)paymentTypeGroups.get(paymentType);
		String paymentID = wcContext.getSCUIContext().getRequest().getParameter("paymentId");
		// A missing paymentId means a new payment method; a present one means an existing method
		// is being edited.
		if(YFCCommon.isVoid(paymentID))
		{	
		if(paymentTypeGroup.equals("CREDIT_CARD")){
			validateRequired(parameters, jsonData,"creditCardType", wcContext);
			validateRequired(parameters, jsonData,"creditCardName", wcContext);
			
			// The card number is checked only when tokenization is off for ssdcsCreditCardNumber;
			// with tokenization on, cardToken is neither required nor sent to validateccNo.
			if(!PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber", wcContext)){
				validateRequired(parameters, jsonData,"cardToken", wcContext);
				
				// If token is not null then do CC validation.
				if(!YFCCommon.isVoid(WCValidationUtils.getParameterValue("cardToken", parameters))){
					validateccNo(parameters, wcContext,jsonData);
				}
			}
			validateRequired(parameters, jsonData,"creditCardExpMonth", wcContext);
			validateRequired(parameters, jsonData,"creditCardExpYear", wcContext);
			
			String creditCardExpMonth=wcContext.getSCUIContext().getRequest().getParameter("creditCardExpMonth");
			String creditCardExpYear = wcContext.getSCUIContext().getRequest().getParameter("creditCardExpYear");
			//Validate the expiry date
			checkExpiredCard(creditCardExpMonth, creditCardExpYear, jsonData, wcContext);
			//check for duplicate payment method
			
			String isTokenized = WCValidationUtils.getParameterValue("isTokenized", parameters);
			// A duplicate check needs a card number suffix, and one exists only when the plain
			// number was entered or the client marks the card as tokenized with a display value.
			if (!PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber", wcContext) || isTokenized.equals("true")) {
	    	  if(isDuplicatePaymentMethod(parameters,paymentType,wcContext)){
    	       
    	       jsonData.add(new ValidationEntry("duplicatePayment",getLocalizedErrorMessage("Duplicate_Payment_Method_Exists", USER_RESOURCE_PACKAGE_STRING, wcContext)));
	    	   }
	      }
		}
		}
		else
		{
			
			// Edit branch: this repeats the group lookup from paymentTypeGroup, so non-credit-card
			// edits add no errors.
			if ((paymentTypeGroups.get(paymentType)).equals("CREDIT_CARD")) {
				
				String encryptionRulevalue = PaymentUtil.getEncryptionRuleValue(ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE,wcContext);
				String creditCardExpMonth=wcContext.getSCUIContext().getRequest().getParameter("creditCardExpMonth");
				String creditCardExpYear = wcContext.getSCUIContext().getRequest().getParameter("creditCardExpYear");
				
				// With the rule on, exactly one of month and year set to "00" is reported as a
				// missing half. Both "00" passes, because checkExpiredCard then returns early.
				if(encryptionRulevalue.equals(YES_VALUE)){
					if (creditCardExpMonth.equals("00") && !creditCardExpYear.equals("00")) {
						// show an error message for month missing
						jsonData.add(new ValidationEntry("expErrordiv", getLocalizedErrorMessage("select.Month",USER_RESOURCE_PACKAGE_STRING, wcContext)));
					} else if (creditCardExpYear.equals("00") && !creditCardExpMonth.equals("00")) {
						// show an error message for year missing
						jsonData.add(new ValidationEntry("expErrordiv", getLocalizedErrorMessage("select.Year", USER_RESOURCE_PACKAGE_STRING, wcContext)));
					}
				}
				checkExpiredCard(creditCardExpMonth, creditCardExpYear, jsonData, wcContext);
			}
		}	
	}
	
	/**
	 * Adds "Enter_Valid_Expiration_Date" under expErrordiv when the expiry is before the current
	 * month; a card stays valid through its expiry month.
	 */
	private void checkExpiredCard(String creditCardExpMonth, String creditCardExpYear, ValidationInfo jsonData, IWCContext wcContext) {
		
		// With the encryption rule on, a month or year of "00" means the expiry date is not set; skip the check.
		String encryptionRulevalue = PaymentUtil.getEncryptionRuleValue(ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE, wcContext);
		if(encryptionRulevalue.equals(YES_VALUE) && ((creditCardExpMonth.equals("00") || creditCardExpYear.equals("00")))){
	         return; 
	    }
		
		 // The current month is raised by one before the comparison so it lines up with the expiry
		 // month entered on the form.
		 YFCDate date = new YFCDate();
		 int month = date.getMonth();
		 month = month + 1;
		 int year = date.getFourDigitYear();
		 // If either value fails to parse, ccExpYear stays -1 and is below the current year, so a
		 // non-numeric expiry is reported as expired.
		 int ccExpMonth = -1,ccExpYear = -1;
		 try{
			 ccExpMonth = Integer.parseInt(creditCardExpMonth);
			 ccExpYear = Integer.parseInt(creditCardExpYear);
		 }catch(NumberFormatException nbfe){
				log.error("Exception while converting credit card expiry month or year." + nbfe);
		 }
		// Example: with the current month computed as 6, an expiry of 5 in the current year fails,
		// while 6 in the current year or any month of a later year passes.
		if (ccExpYear < year) {
			// show an error message
			jsonData.add(new ValidationEntry("expErrordiv", getLocalizedErrorMessage(
					"Enter_Valid_Expiration_Date", USER_RESOURCE_PACKAGE_STRING, wcContext)));
		} else if(ccExpYear == year){
			if(ccExpMonth < month){
				// show an error message
				jsonData.add(new ValidationEntry("expErrordiv", getLocalizedErrorMessage(
						"Enter_Valid_Expiration_Date", USER_RESOURCE_PACKAGE_STRING, wcContext)));
			}
		}  
	}
	
	
	/**
	 * Returns true when a saved payment method of the user's contact or customer has the same
	 * PaymentType, CreditCardType and display card number. A failed getUserPaymentList mashup
	 * returns false, so the form is not blocked.
	 */
	private boolean isDuplicatePaymentMethod(Map parameters,String paymentType,IWCContext wcContext){
		
				
				String customerId = WCValidationUtils.getParameterValue("customerId", parameters);
				String customerContactId = WCValidationUtils.getParameterValue("customerContactId", parameters);
				String orgCode = wcContext.getStorefrontId();
				
				Element customerContactList=null;
				
				
				try {

					// Keys are XPaths into the getUserPaymentList input document, filled from the
					// form's customer ids and the storefront.
					Map<String,String> valueMapinput = new HashMap<String,String>();
					valueMapinput.put("/CustomerContact/Customer/@CustomerID", customerId);
					valueMapinput.put("/CustomerContact/@CustomerContactID", customerContactId);
					valueMapinput.put("/CustomerContact/Customer/@CallingOrganizationCode", orgCode);
										
					Element input = null;
					input = WCMashupHelper.getMashupInput("getUserPaymentList", valueMapinput, wcContext);
									
					customerContactList = (Element)WCMashupHelper.invokeMashup("getUserPaymentList", input, wcContext.getSCUIContext());
					
				} catch (APIManager.XMLExceptionWrapper mashupEx) { 
					// Each failure is stored on the UI context under SCUI_EXCEPTION_ATTR, and
					// customerContactList stays null.
					wcContext.getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
					mashupEx.printStackTrace();
				} catch (WCMashupHelper.CannotBuildInputException mashupEx) {
					wcContext.getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
					mashupEx.printStackTrace();
				} catch(Exception mashupEx) {
					wcContext.getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
					mashupEx.printStackTrace();
				}
				
				
				if (customerContactList!=null)
				{
					
					// The list can hold several contacts; only the one matching the submitted
					// customerContactId is compared.
					Element contact=SCXmlUtils.getElementByAttribute(customerContactList,"/CustomerContact","CustomerContactID", customerContactId);
					
					Element customer= SCXmlUtils.getChildElement(contact,"Customer");
					List<Element> contPaymentList = SCXmlUtils.getElements(contact,"/CustomerPaymentMethodList/CustomerPaymentMethod");
					List<Element> custPaymentList = SCXmlUtils.getElements(customer,"/CustomerPaymentMethodList/CustomerPaymentMethod");
					
					// Customer-level methods are appended to the contact-level ones, so a match at
					// either level counts as a duplicate.
					contPaymentList.addAll(custPaymentList);

					String isTokenized = WCValidationUtils.getParameterValue("isTokenized", parameters);
					String displayCreditCardNo = "";
					// If neither branch applies, displayCreditCardNo stays empty. validate never
					// calls this method in that case.
					if (isTokenized.equals("true")) {
						displayCreditCardNo = WCValidationUtils.getParameterValue("cardDisplayValue", parameters);
					} else if (!PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber", wcContext)){
						// Example: a cardToken of 12345678 yields 5678.
						String creditCardNo = WCValidationUtils.getParameterValue("cardToken", parameters);
						// A number shorter than four characters is used whole.
						displayCreditCardNo = creditCardNo.substring(Math.max(0, creditCardNo.length()-NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD));
					}
					String creditCardType = WCValidationUtils.getParameterValue("creditCardType", parameters);

					// The first matching method ends the scan.
					for(Element elePayment: contPaymentList)
					{
						if (elePayment.getAttribute("PaymentType").equals(paymentType) 
								&&	elePayment.getAttribute("CreditCardType").equals(creditCardType) 
								&& displayCreditCardNo.equals(elePayment.getAttribute("DisplayCreditCardNo"))) {
							return true;
						}    
				
					}
					
				
			}
		return false;
	}
	
	/**
	 * Validation the CreditCard number. 
	 * 
	 * @param parameters  Request parameters. 
	 * @param wcContext WebChannel context.
	 * @param jsonData Validation error list.
	 */
	private void validateccNo(Map parameters, IWCContext wcContext, ValidationInfo jsonData) {
		SCXmlUtils xUtils = SCXmlUtils.getInstance();
		
		// Builds an Order with an empty OrderHeaderKey and the storefront as EnterpriseCode, and
		// later adds the PaymentMethod under it as a child.
		Element orderElem = xUtils.createDocument("Order").getDocumentElement();
		orderElem.setAttribute("OrderHeaderKey", "");
		orderElem.setAttribute("EnterpriseCode", wcContext.getStorefrontId());

		Element paymentMethodElem = xUtils.createDocument("PaymentMethod").getDocumentElement();
		paymentMethodElem.setAttribute("CreditCardNo", WCValidationUtils.getParameterValue("cardToken", parameters));
		paymentMethodElem.setAttribute("CreditCardName",  WCValidationUtils.getParameterValue("creditCardName", parameters));
		paymentMethodElem.setAttribute("CreditCardType",  WCValidationUtils.getParameterValue("creditCardType", parameters));
		paymentMethodElem.setAttribute("CreditCardMonth",  WCValidationUtils.getParameterValue("creditCardExpMonth", parameters));
		paymentMethodElem.setAttribute("CreditCardYear",  WCValidationUtils.getParameterValue("creditCardExpYear", parameters));
		
		// The separate month and year are also combined into CreditCardExpDate by PaymentUtil.
		String creditCardExpDate = PaymentUtil.getFormattedCreditCardExpDate(WCValidationUtils.getParameterValue(
				"creditCardExpMonth", parameters), WCValidationUtils.getParameterValue("creditCardExpYear", parameters));
		
		paymentMethodElem.setAttribute("CreditCardExpDate",creditCardExpDate); 		
		
		xUtils.importElement(orderElem, paymentMethodElem);
		
		// "Y" adds nothing and "N" adds the returned Message under cardToken. A null result adds
		// the localized default.Invalid, and any other IsValid value adds nothing.
		Element validationMsg = PaymentUtil.validateCreditCardInfo(orderElem, wcContext);
		if (validationMsg != null) {
			String isValid = validationMsg.getAttribute("IsValid");
			if (isValid.equals("Y")) {
				// Do nothing
			} else if (isValid.equals("N")) {
				String errorMessage = validationMsg.getAttribute("Message"); 
				jsonData.add(new ValidationEntry(CC_UI_FILED_NAME, errorMessage));
			}
		} else {
			jsonData.add(new ValidationEntry(CC_UI_FILED_NAME, WCValidationUtils.localizedError("default.Invalid", null, wcContext)));
		}
	}
}
