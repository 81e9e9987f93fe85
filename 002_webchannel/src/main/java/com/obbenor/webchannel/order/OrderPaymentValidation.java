/*
 * Validates payment form submissions, branching on the "messageType" request parameter: adding a
 * gift (stored value) card, updating max charge limits, or adding or editing a payment method.
 * Errors are collected as ValidationEntry items, keyed by form field, in the ValidationInfo passed
 * in, and later steps read its count so the duplicate check runs only when earlier checks added
 * nothing. The duplicate check loads the order's existing payment methods through a mashup and
 * compares payment type, card type and display digits. Any exception is logged and swallowed, and
 * the entries added before it stay in place.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.compat.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.obbenor.webchannel.order.utilities.PaymentMethodHelper;
import com.obbenor.webchannel.order.utilities.PaymentTypeHelper;
import com.obbenor.webchannel.utilities.PaymentUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class OrderPaymentValidation extends AbstractWCFormFieldValidation {

	private static final Logger log = Logger.getLogger(OrderPaymentValidation.class);
	/**
	 * Resource bundle passed with order-specific message keys such as
	 * Duplicate_Payment_Method_Exists; required.Field is looked up without it.
	 */
	private static final String ORDER_RESOURCE_PACKAGE_STRING = "com.obbenor.webchannel.order.package";

	/**
	 * Mashup to get the order information.
	 */
	private static final String ORDER_PAYMENT_MASHUP = "me_OrderPayment";
	
	//The no of digits from the right used to display the credit card no in payment information. It needs to match with the logic where the 
	//display digits are computed.
	private static final int NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD = 4;
	
	/**
	 * Built again at the start of each validate call from that call's context; used to map a
	 * payment type to its payment type group.
	 */
	private PaymentTypeHelper paymentTypeHelper = null;
	/**
	 * Month or year value the form sends when nothing was picked; either one produces a
	 * required.Field entry on that field.
	 */
	private static final String INVVALID_MONTH_OR_YEAR = "-1";

	/**
	 * Validates the payment form fields depending on the "messageType" parameter.
	 * For example:{
"className": "com.obbenor.webchannel.order.OrderPaymentValidation"
}
	 */
	@Override
	public void validate(Map parametersMap, ValidationInfo validationInfo,
			IWCContext wcContext) {
		String messageType = null;
		
		try{
			
			// Created before messageType is read so that both the gift card branch and the
			// add/edit branch can resolve payment type groups.
			paymentTypeHelper = new PaymentTypeHelper(wcContext);
			messageType = WCValidationUtils.getParameterValue("messageType",
					parametersMap);
			// A missing messageType or "None" returns before any check, leaving validationInfo
			// unchanged.
			if(YFCCommon.isVoid(messageType)) {
				return;
			}

			if (messageType.equals("None")) {
				return;

			}
			if(messageType.equals("AddGiftPayment")){	
				String isTokenized = WCValidationUtils.getParameterValue("isTokenized",
						parametersMap);
				
				String giftPaymentField = "";
				// Without stored value card tokenization the raw number field must be filled, e.g.
				// index 2 checks "svcNo_2"; with tokenization a later duplicate error is attached
				// to the tokenization failure div for that index instead.
				if(!PaymentUtil.isTokenizationReqd("ssdcsStoredValueCardNumber", wcContext)){
					giftPaymentField = "svcNo_" + WCValidationUtils.getParameterValue("giftPaymentIndex", parametersMap);
				    validateRequired(parametersMap, validationInfo, giftPaymentField, wcContext);
				}
				else{
					//invalid svcNo field in HS Tokenization.
					giftPaymentField = "ccTokenizeFaildiv_" + WCValidationUtils.getParameterValue("giftPaymentIndex", parametersMap);
				}
				
				//If Tokenization is required and token is not generated then dont allow him to apply gift card.
				if(PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber", wcContext)){
					// With credit card tokenization on and no token reported, the method returns
					// at once, so the duplicate check below does not run.
					if(!isTokenized.equals("true")){
						return;
					}						
				}
				
				//Perform duplicate validation only when the earlier validation are passed
				boolean noValidationError = (validationInfo.getCount()==0);
				// Any entry already in validationInfo, including a required-field failure from
				// above, suppresses the duplicate check.
				if(noValidationError){
					
					String paymentType = WCValidationUtils.getParameterValue("giftPaymentPaymentType", parametersMap);
					String paymentTypeGroup = paymentTypeHelper.getPaymentTypeGroupForPaymentType(paymentType);
					if(isDuplicatePaymentMethod(parametersMap, paymentTypeGroup, paymentType, wcContext)){
						validationInfo.add(new ValidationEntry(giftPaymentField, getLocalizedErrorMessage("Duplicate_Payment_Method_Exists", ORDER_RESOURCE_PACKAGE_STRING,
								wcContext)));
						return;
					}
				}
			}
			else if(messageType.equals("update")) {
				validateForUpdate(parametersMap, validationInfo, wcContext);
			}
			else if(messageType.equals("AddOrEditPayment")){
				
				String paymentKey = WCValidationUtils.getParameterValue("paymentKey",
						parametersMap);
				
				//Check whether it is an opertion for adding the payment method or modifying it
				boolean newPayment = (paymentKey==null || paymentKey.trim().equals("")? true: false);
				String paymentType = WCValidationUtils.getParameterValue("paymentType", parametersMap);
				String paymentTypeGroup = paymentTypeHelper.getPaymentTypeGroupForPaymentType(paymentType);
				boolean paymentFromPB = Boolean.parseBoolean(WCValidationUtils.getParameterValue(
						"paymentOnPB", parametersMap));
				
				// Card field checks apply only to credit cards not entered on PB; for an existing
				// payment only the name and expiry are checked.
				if(!paymentFromPB && paymentTypeGroup.equals("CREDIT_CARD")){
					//if it is new payment then check for cc card token to be valid
					if(newPayment){
						
						validateRequired(parametersMap, validationInfo, "creditCardType", wcContext);
						// Without tokenization the raw card number arrives in creditCardToken, and
						// it is sent to validateccNo only when present, so an empty field gets
						// just the required error.
						if(!PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber", wcContext)){
							validateRequired(parametersMap, validationInfo, "creditCardToken", wcContext);
							if(!YFCCommon.isVoid(WCValidationUtils.getParameterValue("creditCardToken", parametersMap))){
								validateccNo(parametersMap, wcContext, validationInfo);
							}
						}
					}
					
					validateRequired(parametersMap, validationInfo, "creditCardName", wcContext);					
					String  creditCardExpMonthValue=WCValidationUtils.getParameterValue("creditCardExpMonth", parametersMap);
					String  creditCardExpYearValue=WCValidationUtils.getParameterValue("creditCardExpYear", parametersMap);
					boolean isExpDatePresent = true;
					
					// Month and year are checked separately, so both can add an entry, and either
					// one skips the expiry comparison below.
					if(creditCardExpMonthValue.equals(INVVALID_MONTH_OR_YEAR)){
						isExpDatePresent=false;
						validationInfo.add(new ValidationEntry("creditCardExpMonth",
							getLocalizedErrorMessage("required.Field", wcContext)));
					}
					
					if(creditCardExpYearValue.equals(INVVALID_MONTH_OR_YEAR)){
						isExpDatePresent=false;
						validationInfo.add(new ValidationEntry("creditCardExpYear",
							getLocalizedErrorMessage("required.Field", wcContext)));
					}										
					
					if(isExpDatePresent){
						
						// A month or year of "00" skips the expiry comparison entirely.
						if(!creditCardExpMonthValue.equals("00") && !creditCardExpYearValue.equals("00")){
								YFCDate date = new YFCDate();
								// One is added to the month from YFCDate so it can be compared
								// with the month number the form sends.
								int month = date.getMonth() + 1;
								int year = date.getFourDigitYear();
								
								int ccExpMonth = -1;
								int ccExpYear = -1;
								
								// If parsing fails, the year stays -1, which never equals the
								// current year, so no expiry entry is added.
								try {
									ccExpMonth = Integer.parseInt(creditCardExpMonthValue);
									ccExpYear = Integer.parseInt(creditCardExpYearValue);
								} catch (NumberFormatException nbfe) {
									log.error("Exception while converting credit card expiry month or year." + nbfe);
								}
								
								// Only a month earlier in the current year is rejected, e.g.
								// expiry month 2 of the current year while the current month is 3.
								if (ccExpYear == year && ccExpMonth < month) {
									validationInfo.add(new ValidationEntry("creditCardExpMonth",
											getLocalizedErrorMessage("Enter_Valid_Expiration_Date",
													ORDER_RESOURCE_PACKAGE_STRING, wcContext)));
								}
						}
					}					
					
				}
				
				// Clearing both the list and the count discards every entry held so far, so the
				// duplicate check below still runs for PB payments.
				if(paymentFromPB){
					//no field validation required for payment from PB.
					validationInfo.getList().clear();
					validationInfo.setCount(0);
				}
				boolean noValidationError = (validationInfo.getCount()==0);
				// Only new payments are checked for duplicates; editing an existing payment key
				// never reports one.
				if(newPayment && noValidationError){
					if(isDuplicatePaymentMethod(parametersMap, paymentTypeGroup, paymentType, wcContext)){
						// Keyed on "duplicatePayment" rather than a form field, so the message is
						// not tied to a single input.
						validationInfo.add(new ValidationEntry("duplicatePayment", getLocalizedErrorMessage("Duplicate_Payment_Method_Exists", ORDER_RESOURCE_PACKAGE_STRING,
							wcContext)));
					}
				}

				
			}

		} catch (Exception ex) {
			log.error("Error in executing  order payment validation process.", ex);
		}

	}
	
	/**
	 * Sends an Order element with OrderHeaderKey, the storefront id as EnterpriseCode and a
	 * PaymentMethod child holding the raw card data to PaymentUtil.validateCreditCardInfo. IsValid
	 * "Y" adds nothing, "N" adds the returned Message on creditCardToken, and a null reply adds
	 * default.Invalid; any other IsValid value adds nothing.
	 */
	private void validateccNo(Map parametersMap, IWCContext wcContext, ValidationInfo validationInfo) {
		//Call a local API to check if this is a valid credit card number or not
		Element orderElem = SCXmlUtils.getInstance().createDocument("Order").getDocumentElement();
		orderElem.setAttribute("OrderHeaderKey",WCValidationUtils.getParameterValue("orderHeaderKey", parametersMap));
		orderElem.setAttribute("EnterpriseCode", wcContext.getStorefrontId());
		Element paymentMethodElem = SCXmlUtils.getInstance().createDocument("PaymentMethod").getDocumentElement();
		paymentMethodElem.setAttribute("CreditCardNo", WCValidationUtils.getParameterValue("creditCardToken", parametersMap));
		paymentMethodElem.setAttribute("CreditCardName",WCValidationUtils.getParameterValue("creditCardName", parametersMap));
		paymentMethodElem.setAttribute("CreditCardType",WCValidationUtils.getParameterValue("creditCardType", parametersMap));
		paymentMethodElem.setAttribute("CreditCardMonth",WCValidationUtils.getParameterValue("creditCardExpMonth", parametersMap));
		paymentMethodElem.setAttribute("CreditCardYear",WCValidationUtils.getParameterValue("creditCardExpYear", parametersMap));
		String creditCardExpDate = PaymentUtil.getFormattedCreditCardExpDate(WCValidationUtils.getParameterValue("creditCardExpMonth", parametersMap),
				                                                                       WCValidationUtils.getParameterValue("creditCardExpYear", parametersMap));
		paymentMethodElem.setAttribute("CreditCardExpDate",creditCardExpDate);
		// The PaymentMethod element is built in its own document, so it is imported into the Order
		// document to become its child.
		SCXmlUtils.getInstance().importElement(orderElem, paymentMethodElem);
		
		Element validationMsg = PaymentUtil.validateCreditCardInfo(orderElem, wcContext);
		if(validationMsg != null){
			String isValid = validationMsg.getAttribute("IsValid");
			if(isValid.equals("Y")){
				//this is an valid cc
				return;
			} else if (isValid.equals("N")){
				String errorMessage = validationMsg.getAttribute("Message");
				validationInfo.add(new ValidationEntry("creditCardToken", errorMessage));
			}
		} else {
			//Unable to check if the card is a valid card or not
			validationInfo.add(new ValidationEntry("creditCardToken", WCValidationUtils.localizedError("default.Invalid", null, wcContext)));
		}
	}

	/**
	 * Loads the order's payment methods with the order payment mashup, then looks for an existing
	 * entry of the same payment type with the same display digits, matching card type as well for
	 * credit cards. Groups other than CREDIT_CARD, CUSTOMER_ACCOUNT and STORED_VALUE_CARD return
	 * false.
	 */
	private boolean isDuplicatePaymentMethod(Map parametersMap, String paymentTypeGroup, String paymentType, IWCContext wcContext) throws Exception{
		boolean result= false;
		Map valueMapinput = new HashMap();
		valueMapinput.put("/Order/@OrderHeaderKey", WCValidationUtils.getParameterValue("orderHeaderKey", parametersMap));
		String origMashupID = ORDER_PAYMENT_MASHUP;
		// With draft "Y" the mashup id becomes "me_OrderPayment_draft"; otherwise
		// "me_OrderPayment" is used.
		if(origMashupID.startsWith("me_")){
			String draft = WCValidationUtils.getParameterValue("draft", parametersMap);
			if(draft.equals("Y")){
				origMashupID = origMashupID + "_draft";
			}
		}
		Element input = WCMashupHelper.getMashupInput(origMashupID , valueMapinput, wcContext);
		Element orderOutputDoc = (Element) WCMashupHelper.invokeMashup(origMashupID, input, wcContext.getSCUIContext());
        
		PaymentMethodHelper paymentMethodHelper = new PaymentMethodHelper(wcContext, orderOutputDoc);
		if(paymentTypeGroup.equals("CREDIT_CARD")){
			String isTokenized = WCValidationUtils.getParameterValue("isTokenized",
					parametersMap);
			boolean paymentOnPB = Boolean.parseBoolean(WCValidationUtils.getParameterValue("paymentOnPB",
							parametersMap));
			String creditCardType = WCValidationUtils.getParameterValue("creditCardType", parametersMap);
			String displayCreditCardNo = "";
			// The display digits come from displayCreditCardNo for PB, from creditCardDisplayValue
			// when tokenized, or from the tail of creditCardToken when tokenization is off.
			if(paymentOnPB){
				displayCreditCardNo = WCValidationUtils.getParameterValue("displayCreditCardNo", parametersMap);
			}else{
				if(PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber", wcContext) && isTokenized.equals("true")){
					displayCreditCardNo = WCValidationUtils.getParameterValue("creditCardDisplayValue", parametersMap);
				}
				else if(!PaymentUtil.isTokenizationReqd("ssdcsCreditCardNumber", wcContext)){
					String creditCardNo = WCValidationUtils.getParameterValue("creditCardToken", parametersMap);
					// Keeps the last four characters, e.g. "4111111111111111" gives "1111". A
					// number shorter than four characters is used whole.
					displayCreditCardNo = creditCardNo.substring(Math.max(0, creditCardNo.length() - NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD));   
				}
			}
			// With tokenization on but no token, the display number stays empty and no comparison
			// is made, so the result is false.
			if(!YFCCommon.isVoid(displayCreditCardNo)){
				// Stored value card entries are left out, so a credit card never matches a gift
				// card.
				for (Element elePayment : paymentMethodHelper.getListOfNonStoredValueCardElements()) {
					if(elePayment.getAttribute("PaymentType").equals(paymentType)
							&& elePayment.getAttribute("CreditCardType").equals(creditCardType)
							&&	displayCreditCardNo.equals(elePayment.getAttribute("DisplayCreditCardNo")))
					{
						result = true;
						break;
					}
				}
			}
		} else if(paymentTypeGroup.equals("CUSTOMER_ACCOUNT")){
			
			String displayCustomerAccountNo = WCValidationUtils.getParameterValue("displayCustomerAccountNo", parametersMap);
			for (Element elePayment : paymentMethodHelper.getListOfNonStoredValueCardElements()) {
				if(elePayment.getAttribute("PaymentType").equals(paymentType)
						&&	displayCustomerAccountNo.equals(elePayment.getAttribute("DisplayCustomerAccountNo")))
				{
					result = true;
					break;
				}
			}
		} else if(paymentTypeGroup.equals("STORED_VALUE_CARD")){
			
			String giftPaymentField = "svcNo_" + WCValidationUtils.getParameterValue("giftPaymentIndex", parametersMap);
			String isTokenized = WCValidationUtils.getParameterValue("isTokenized",
					parametersMap);
			String displaySvcNo = "";
			// An untokenized card keeps its last four characters, e.g. "6035123456789012" gives
			// "9012", and a number of four or fewer is used whole; a tokenized card uses
			// cardDisplayValue.
			if(isTokenized.equals("false")){
				String svcNo = WCValidationUtils.getParameterValue(giftPaymentField, parametersMap);
				int lengthSvcNo = svcNo.length();
				if(lengthSvcNo > NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD){
			    	displaySvcNo = svcNo.substring(lengthSvcNo-NO_OF_DISPLAY_DIGIT_FOR_PAYMENT_METHOD);
				}
				else{
					displaySvcNo = svcNo;
				}
			}else{
				displaySvcNo = WCValidationUtils.getParameterValue("cardDisplayValue", parametersMap);
			}
			for (Element elePayment : paymentMethodHelper.getListOfStoredValueCardElements()) {
				if(elePayment.getAttribute("PaymentType").equals(paymentType)
						&& displaySvcNo.equals(elePayment.getAttribute("DisplaySvcNo")))
				{
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Accepts maxChargeLimitList as a String[] or a single String and returns for anything else.
	 * Values are checked only when there are two or more; each blank one gets the localized
	 * message at its own index. For example ["100", " ", "50"] gives [null, message, null], added
	 * as one entry covering the whole list.
	 */
	private void validateForUpdate(Map parametersMap, ValidationInfo validationInfo, IWCContext wcContext)
	{
		Object maxChargeLimitList = parametersMap.get("maxChargeLimitList");
		String[] strMaxChargeLimitList = new String[1];
		if (maxChargeLimitList instanceof String[]){
			strMaxChargeLimitList =  (String[]) maxChargeLimitList;
		}else if (maxChargeLimitList instanceof String){
			strMaxChargeLimitList[0] = (String) maxChargeLimitList;
		} else {
			return;
		}
		int size = strMaxChargeLimitList.length;
		String errorString[] = new String[size];
		boolean updateValidationFailed = false;
		if(size > 1)
		{
			for(int i = 0; i<size; i++)
			{
				if(strMaxChargeLimitList[i].trim().length()==0)
				{
					errorString[i] = getLocalizedErrorMessage("Payment_Max_Charge_Limit_Error_Message", ORDER_RESOURCE_PACKAGE_STRING,
							wcContext);
					updateValidationFailed = true;
				}
			}
			if(updateValidationFailed)
			{
				validationInfo.add(new ValidationEntry("maxChargeLimitList", errorString));
			}
		}
	}
}
