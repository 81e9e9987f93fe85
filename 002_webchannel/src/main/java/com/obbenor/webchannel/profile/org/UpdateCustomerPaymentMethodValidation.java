/*
 * Checks a submitted customer payment-method form and adds a ValidationEntry to the ValidationInfo
 * for each problem, rather than throwing, so several errors can come back from one call. validate
 * looks up the group of the request's paymentType. It then branches on whether customerPmtKey is
 * blank. When it is blank, it checks required fields, calls checkExpiredCard for card expiry and
 * calls isDuplicatePaymentMethod to compare against the customer's saved methods. When it is not
 * blank, only account limits or the expiry date are checked. validateccNo wraps the card fields in
 * an Order/PaymentMethod XML and hands it to PaymentUtil.validateCreditCardInfo.
 */
package com.obbenor.webchannel.profile.org;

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

public class UpdateCustomerPaymentMethodValidation extends AbstractWCFormFieldValidation {

	/**
	 * Used only in checkExpiredCard, when the month or year cannot be parsed.
	 */
	private static final Logger log = Logger.getLogger(UpdateCustomerPaymentMethodValidation.class);
	/**
	 * Rule name passed to PaymentUtil.getEncryptionRuleValue; when the value is "Y", a month or
	 * year of "00" is treated as not entered instead of being compared as a date.
	 */
	private static final String ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE = "ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_GROUP";
	private static final String YES_VALUE ="Y";
	/**
	 * Count of trailing characters compared with stored display values in the duplicate checks.
	 */
	private static final int NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD = 4;
	/**
	 * Request parameter holding the card number; also the field key for the errors reported by
	 * validateccNo.
	 */
	private static final String CC_UI_FILED_NAME="cardToken"; //ccNo
	private static final String CC_EXP_MONTH_UI_FILED_NAME="creditCardExpMonth";
	private static final String CC_EXP_YEAR_UI_FILED_NAME="creditCardExpYear";
	/**
	 * Single field key under which every expiry-date error is reported, whether the month or the
	 * year is at fault.
	 */
	private static final String EXP_ERROR_DIV_UI_FIELD_NAME = "expErrordiv";
	public static final String ORG_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.profile.org.package";

	@Override
	public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {
		// Of the two maps returned, keyed "TYPE_GROUP" and "TYPE_DESC", only the one from payment
		// type to group is used here.
		Map<String,Map<String,String>> paymentTypeGroupsAndDesc=ProfileUtility.getPaymentTypes(wcContext, false,"TYPE_GROUP","TYPE_DESC");
		Map paymentTypeGroups = paymentTypeGroupsAndDesc.get("TYPE_GROUP");
		String paymentID = wcContext.getSCUIContext().getRequest().getParameter("customerPmtKey");
		String paymentType = wcContext.getSCUIContext().getRequest().getParameter("paymentType");
		String paymentTypeGroup = (String)paymentTypeGroups.get(paymentType);

		// A blank customerPmtKey runs the full checks below; a non-blank one only checks limit
		// fields or the expiry date.
		if(YFCCommon.isVoid(paymentID)) {
			// A group other than CREDIT_CARD or CUSTOMER_ACCOUNT gets no checks at all.
			if (paymentTypeGroup.equals("CREDIT_CARD")) {

				validateRequired(parameters, jsonData, "creditCardType", wcContext);
				validateRequired(parameters, jsonData, "creditCardName", wcContext);
				// The card number is required and passed to validateccNo only when
				// isTokenizationReqd returns false; a blank number skips validateccNo because
				// validateRequired has already reported it.
				if (!PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber", wcContext)){
					validateRequired(parameters, jsonData, CC_UI_FILED_NAME, wcContext);
					
					if (!YFCCommon.isVoid(WCValidationUtils.getParameterValue(CC_UI_FILED_NAME, parameters))){
						validateccNo(parameters, wcContext, jsonData);
					}
				}
				validateRequired(parameters, jsonData, CC_EXP_MONTH_UI_FILED_NAME, wcContext);
				validateRequired(parameters, jsonData, CC_EXP_YEAR_UI_FILED_NAME, wcContext);
				// Expiry values are read from the raw request, not from the parameters map used by
				// validateRequired.
				String creditCardExpMonth = wcContext.getSCUIContext().getRequest().getParameter(CC_EXP_MONTH_UI_FILED_NAME);
				String creditCardExpYear = wcContext.getSCUIContext().getRequest().getParameter(CC_EXP_YEAR_UI_FILED_NAME);
				// Runs even when the required checks failed: a blank value fails to parse, leaving
				// year at -1, so the expiry message is added next to the required-field message.
				checkExpiredCard(creditCardExpMonth, creditCardExpYear, jsonData, wcContext);
				
				// A duplicate check needs a comparable number: either tokenization is not
				// required, so the number is in cardToken, or isTokenized is "true" and
				// cardDisplayValue is present.
				String isTokenized = WCValidationUtils.getParameterValue("isTokenized", parameters);
				if (!PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber", wcContext) || isTokenized.equals("true")) {
					if (isDuplicatePaymentMethod(parameters, paymentTypeGroup, paymentType, wcContext)) {
						jsonData.add(new ValidationEntry("duplicatePayment", getLocalizedErrorMessage("Duplicate_Payment_Method_Exists", ORG_RESOURCE_PACKAGE_STRING, wcContext)));
					}
				}		
			} else if (paymentTypeGroup.equals("CUSTOMER_ACCOUNT")) {
				// All three account fields are required, and the duplicate check follows whether
				// or not they were filled.
				validateRequired(parameters, jsonData, "customerAccountNo", wcContext);
				validateRequired(parameters, jsonData, "accountLimitCurrency", wcContext);
				validateRequired(parameters, jsonData, "accountLimit", wcContext);
				if (isDuplicatePaymentMethod(parameters, paymentTypeGroup, paymentType, wcContext)) {
					jsonData.add(new ValidationEntry("duplicatePayment", getLocalizedErrorMessage("Duplicate_Payment_Method_Exists", ORG_RESOURCE_PACKAGE_STRING, wcContext)));
				}
			}
		} else {
			// With a customerPmtKey present, the account number is not required again; only the
			// limit fields are.
			if (paymentTypeGroup.equals("CUSTOMER_ACCOUNT")) {
				validateRequired(parameters, jsonData, "accountLimitCurrency", wcContext);
				validateRequired(parameters, jsonData, "accountLimit", wcContext);
			} else if(paymentTypeGroups.get(paymentType).equals("CREDIT_CARD")) {
				// Under rule value "Y", both fields at "00" are accepted as unset, but exactly one
				// at "00" asks for the other; for example, month "00" with year "30" adds
				// select.Month.
				String encryptionRulevalue=PaymentUtil.getEncryptionRuleValue(ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE, wcContext);
				if(encryptionRulevalue.equals(YES_VALUE)){
					String creditCardExpMonth = wcContext.getSCUIContext().getRequest().getParameter(CC_EXP_MONTH_UI_FILED_NAME);
					String creditCardExpYear = wcContext.getSCUIContext().getRequest().getParameter(CC_EXP_YEAR_UI_FILED_NAME);
					if(creditCardExpMonth.equals("00") && !creditCardExpYear.equals("00")){
						jsonData.add(new ValidationEntry(EXP_ERROR_DIV_UI_FIELD_NAME,getLocalizedErrorMessage("select.Month", ORG_RESOURCE_PACKAGE_STRING, wcContext)));
					}else if(creditCardExpYear.equals("00") && !creditCardExpMonth.equals("00")){
						jsonData.add(new ValidationEntry(EXP_ERROR_DIV_UI_FIELD_NAME,getLocalizedErrorMessage("select.Year", ORG_RESOURCE_PACKAGE_STRING, wcContext)));
					}
				}
				// checkExpiredCard returns early on "00" under the same rule, so a "00" never gets
				// both a select message and an expiry message.
				String creditCardExpMonth = wcContext.getSCUIContext().getRequest().getParameter(CC_EXP_MONTH_UI_FILED_NAME);
				String creditCardExpYear = wcContext.getSCUIContext().getRequest().getParameter(CC_EXP_YEAR_UI_FILED_NAME);
				checkExpiredCard(creditCardExpMonth, creditCardExpYear, jsonData, wcContext);
			}
		}
	}

	/**
	 * This method check if the card is expired
	 * @param ccExpMonth
	 * @param ccExpYear
	 * @param jsonData
	 * @param wcContext
	 */
	private void checkExpiredCard(String ccExpMonth, String ccExpYear,ValidationInfo jsonData, IWCContext wcContext) {
		// With the rule at "Y", a "00" in either field skips the date comparison completely.
		String encryptionRulevalue=PaymentUtil.getEncryptionRuleValue(ENCRYPT_ADDNL_ATTRIBUTES_CREDIT_CARD_PAYMENT_TYPE_RULE, wcContext);
		if(encryptionRulevalue.equals(YES_VALUE)){
			if(ccExpMonth.equals("00") || ccExpYear.equals("00")){
				return;
			}
		}

		YFCDate todaysDate = new YFCDate();
		// One is added to getMonth so the current month is compared on the same scale as the
		// form's month value.
		int currentMonth=todaysDate.getMonth()+1;
		int currentYear=todaysDate.getFourDigitYear();
		// The -1 defaults mean any parse failure ends in an invalid-date error: if the month
		// fails, the year is never parsed, and if only the year fails, it stays -1; either way
		// year is below currentYear.
		int month=-1;
		int year=-1;
		try{
			month=Integer.parseInt(ccExpMonth);
			year=Integer.parseInt(ccExpYear);
		}catch(NumberFormatException nbfe){
			log.error("Exception while converting credit card expiry month or year."+nbfe);
		}
		// For example, in month 3 of the current year, expiry month 2 of that year is rejected
		// while month 3 passes, so a card is valid through its expiry month; any later year passes
		// whatever the month.
		if(year<currentYear){
			jsonData.add(new ValidationEntry(EXP_ERROR_DIV_UI_FIELD_NAME,getLocalizedErrorMessage("Enter_Valid_Expiration_Date", ORG_RESOURCE_PACKAGE_STRING, wcContext)));
		}
		else if(year==currentYear){
			if(month<currentMonth){
				jsonData.add(new ValidationEntry(EXP_ERROR_DIV_UI_FIELD_NAME,getLocalizedErrorMessage("Enter_Valid_Expiration_Date", ORG_RESOURCE_PACKAGE_STRING, wcContext)));
			}
		}
	}
	/**
	 * This method checks if similar payment method already exists
	 * @param args
	 * @param paymentTypeGroup
	 * @param paymentType
	 * @param wcContext
	 * @return boolean
	 **/
	private boolean isDuplicatePaymentMethod(Map args, String paymentTypeGroup, String paymentType, IWCContext wcContext) {

		// The customer's saved methods are fetched through the customer-getPaymentInformation
		// mashup, keyed by the customerId parameter and the storefront id, with InheritFromParents
		// set to N.
		String customerId = WCValidationUtils.getParameterValue("customerId", args);
		String orgCode = wcContext.getStorefrontId();
		Element customerDetails = null;
		try {
			Map<String,String> valueMapinput=new HashMap<String,String>();
			// Prepare input for the mashup
			valueMapinput.put("/Customer/@CustomerID",customerId);
			valueMapinput.put("/Customer/@OrganizationCode", orgCode);
			valueMapinput.put("/Customer/@InheritFromParents", "N");
			Element input=null;
			input= WCMashupHelper.getMashupInput("customer-getPaymentInformation", valueMapinput, wcContext);
			// Invoke the mashup
			customerDetails =(Element)WCMashupHelper.invokeMashup("customer-getPaymentInformation",input, wcContext.getSCUIContext());
		}catch (APIManager.XMLExceptionWrapper mashupEx) {
			wcContext.getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);		  
			mashupEx.printStackTrace();
		}catch (WCMashupHelper.CannotBuildInputException mashupEx) {
			wcContext.getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			mashupEx.printStackTrace();
		} catch (Exception mashupEx) {
			wcContext.getSCUIContext().replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			mashupEx.printStackTrace();
		}

		if (customerDetails != null) {
			List<Element> custPaymentList = SCXmlUtils.getElements(customerDetails, "/CustomerPaymentMethodList/CustomerPaymentMethod");

			if (paymentTypeGroup.equals("CREDIT_CARD")) {
				/* calculating the card display value from the input*/
				String isTokenized = WCValidationUtils.getParameterValue("isTokenized", args);
				String displayCreditCardNo="";
				// A tokenized form already carries the display value, so it is compared as sent
				// instead of being cut from cardToken.
				if(isTokenized.equals("true")){
					displayCreditCardNo=WCValidationUtils.getParameterValue("cardDisplayValue", args);
				}
				else{
					String creditCardNo = WCValidationUtils.getParameterValue("cardToken", args);
					// The last four characters of the number are compared with the stored display
					// value. For example, "4111111111111111" gives "1111". A blank value or one
					// shorter than four characters is not reported as a duplicate.
					if (YFCCommon.isVoid(creditCardNo) || creditCardNo.length() < NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD) {
						return false;
					}
					displayCreditCardNo = creditCardNo.substring(creditCardNo.length() - NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD);
				}
				String creditCardType = WCValidationUtils.getParameterValue("creditCardType", args);  
				// A match needs the same payment type, card type and display number, so a saved
				// card of another card type with the same last four characters is not a duplicate.
				for (Element elePayment : custPaymentList) {					
					if (elePayment.getAttribute("PaymentType").equals(paymentType) &&
							elePayment.getAttribute("CreditCardType").equals(creditCardType))  {
						if (displayCreditCardNo.equals(elePayment.getAttribute("DisplayCreditCardNo"))) {							
							return true;
						}
					}
				}	
			} else if (paymentTypeGroup.equals("CUSTOMER_ACCOUNT")) {
				String customerAccountNo = WCValidationUtils.getParameterValue("customerAccountNo", args);
				// Customer accounts are matched by payment type and the last four characters of
				// the account number. A blank number or one shorter than four characters is not
				// reported as a duplicate.
				if (YFCCommon.isVoid(customerAccountNo) || customerAccountNo.length() < NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD) {
					return false;
				}
				String displayCustomerAccountNo = customerAccountNo.substring(customerAccountNo.length() - NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD);
				// Unlike cards, accounts are matched only on payment type and
				// DisplayCustomerAccountNo.
				for (Element elePayment : custPaymentList) {					
					if (elePayment.getAttribute("PaymentType").equals(paymentType))  {
						if (displayCustomerAccountNo.equals(elePayment.getAttribute("DisplayCustomerAccountNo"))) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}	
	/**
	 * Builds an Order with an empty OrderHeaderKey and the storefront id as EnterpriseCode, adds a
	 * PaymentMethod child holding the card number, name, type, month, year and the expiry date
	 * from PaymentUtil.getFormattedCreditCardExpDate, then asks PaymentUtil.validateCreditCardInfo
	 * to judge it.
	 */
	private void validateccNo(Map args, IWCContext wcContext, ValidationInfo jSONData) {
		// Create a sample Order element structure to pass to validateCreditCardInfo()	
		Element orderElem = SCXmlUtils.createDocument("Order").getDocumentElement();
		orderElem.setAttribute("OrderHeaderKey", "");
		orderElem.setAttribute("EnterpriseCode", wcContext.getStorefrontId());
				
		Element paymentMethodElem = SCXmlUtils.createDocument("PaymentMethod").getDocumentElement();
		paymentMethodElem.setAttribute("CreditCardNo", WCValidationUtils.getParameterValue(CC_UI_FILED_NAME, args));
		paymentMethodElem.setAttribute("CreditCardName", WCValidationUtils.getParameterValue("creditCardName", args));
		paymentMethodElem.setAttribute("CreditCardType", WCValidationUtils.getParameterValue("creditCardType", args));
		paymentMethodElem.setAttribute("CreditCardMonth", WCValidationUtils.getParameterValue("creditCardExpMonth", args));
		paymentMethodElem.setAttribute("CreditCardYear", WCValidationUtils.getParameterValue("creditCardExpYear", args));
		
		String creditCardExpDate = PaymentUtil.getFormattedCreditCardExpDate(
				WCValidationUtils.getParameterValue("creditCardExpMonth", args),
				WCValidationUtils.getParameterValue("creditCardExpYear", args));
		paymentMethodElem.setAttribute("CreditCardExpDate", creditCardExpDate);
		SCXmlUtils.importElement(orderElem, paymentMethodElem);
		
		// Invoke the validation API
		Element validationMsg = PaymentUtil.validateCreditCardInfo(orderElem, wcContext);
		
		// IsValid "N" adds the API's own Message under cardToken, while "Y" or any other value
		// adds nothing; a null response adds the generic default.Invalid message instead.
		if (validationMsg != null) {
			String isValid = validationMsg.getAttribute("IsValid");
			if (isValid.equals("Y")) {
				return;
			} else if (isValid.equals("N")) {
				String errorMessage = validationMsg.getAttribute("Message");
				jSONData.add(new ValidationEntry(CC_UI_FILED_NAME, errorMessage));
			}
		} else {
			jSONData.add(new ValidationEntry(CC_UI_FILED_NAME, WCValidationUtils.localizedError("default.Invalid",
					null, wcContext)));
		}
	}
}
