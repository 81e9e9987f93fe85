/*
 * Decides whether a credit card payment method is valid and returns a new Validation element with
 * IsValid ("Y" or "N") and a localized Message. It first asks one mashup whether the credit card
 * validation user exit is implemented for the storefront. If it is, it sends the payment method
 * through a second mashup and takes the user exit's verdict. Without a "Y" or "N" verdict, it runs
 * local checks: the declared card type must name an SWCCreditCardType constant, the number must
 * pass the platform credit card validator, and the type computed from the number must match the
 * declared one.
 */
package com.obbenor.webchannel.core.validators;

import com.obbenor.ui.web.framework.datatype.SCUIValidationResponse;
import com.obbenor.ui.web.platform.extensions.ISCUIValidator;
import com.obbenor.ui.web.platform.utils.SCUIValidationUtils;
import com.obbenor.webchannel.compat.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.PaymentUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class WCCreditCardValidator {

	private static final Logger log = Logger.getLogger(WCCreditCardValidator.class);

	private static final String IS_VALID = "IsValid";
	private static final String CHECK_UE_IMPL_MASHUP = "checkCOMUEImplmashup";
	private static final String CHECK_FOR_CUSTOM_CREDIT_CARD_MASHUP = "checkCustomCreditMashup";
	private static final String VALIDATE_CREDIT_CARD_INFO_UE = "com.yantra.pca.ycd.japi.ue.YCDValidateCreditCardInfoUE";
	
	/**
	 * Returns null if the user exit mashup throws; otherwise always a Validation element. The
	 * local checks need a PaymentMethod child of orderPaymentMethod carrying CreditCardNo and
	 * CreditCardType.
	 */
	public static Element validateCreditCardInfo(Element orderPaymentMethod, IWCContext wcContext) {
		
		ISCUIValidator ccValidator= null;
		Element UEImplResponseElem;
		boolean isValidated = false;
		Element paymentMethodElem;
		// Any path that never sets "Y" reports invalid. The message stays empty unless a specific
		// error is found.
		String isValid = "N";
		String errorMessage = "";
		
		// This costs an extra mashup round trip on every call. Any failure there returns false and
		// leads straight to the local checks.
		if(isUserExitImplemented(VALIDATE_CREDIT_CARD_INFO_UE, wcContext)){
	        Element input= null;
	        UEImplResponseElem= null;
	        Map valueMapinput = new HashMap();
	        valueMapinput.put("/InvokeUE/@UserExit", VALIDATE_CREDIT_CARD_INFO_UE);
	        valueMapinput.put("/InvokeUE/@EnterpriseCode", wcContext.getStorefrontId());

	        try {
	        	input = WCMashupHelper.getMashupInput(CHECK_FOR_CUSTOM_CREDIT_CARD_MASHUP, valueMapinput, wcContext);
	        	
		        Element xmlDataElem = SCXmlUtils.getInstance().getChildElement(input, "XMLData");
	        	// Copies the caller's payment method into the mashup input's XMLData, so the user
	        	// exit receives the card details.
	        	SCXmlUtils.getInstance().importElement(xmlDataElem, orderPaymentMethod);
	            UEImplResponseElem =(Element)WCMashupHelper.invokeMashup(CHECK_FOR_CUSTOM_CREDIT_CARD_MASHUP, input, wcContext.getSCUIContext());
	        } 
	        catch (APIManager.XMLExceptionWrapper mashupEx) {
	            	log.error(mashupEx);
	            	return null;
	        } 
	        catch (WCMashupHelper.CannotBuildInputException cbEx) {
	            	log.error(cbEx);
	            	return null;
	        }
	        catch (Exception ex) {
	            	log.error(ex);
	            	return null;
	        }
	        
	        // Reads the verdict from XMLData/Order/PaymentMethod/Validation. A null response
	        // leaves isValidated false, so the local checks decide.
	        if (UEImplResponseElem != null) {
	            Element xmlDataElem = SCXmlUtils.getInstance().getChildElement(UEImplResponseElem, "XMLData");
	            Element orderElem = SCXmlUtils.getInstance().getChildElement(xmlDataElem, "Order");
	            Element paymentMethodElem1 = SCXmlUtils.getInstance().getChildElement(orderElem, "PaymentMethod");
	            Element validationElem = SCXmlUtils.getInstance().getChildElement(paymentMethodElem1, "Validation");

	            // "Y" and "N" are final. An empty IsValid, or any other value, leaves isValidated
	            // false and defers to the local checks.
	            if ("Y".equals(validationElem.getAttribute(IS_VALID)))
		        {
		        	isValid = "Y";
          		    isValidated = true;
		        }
		        else if ("N".equals(validationElem.getAttribute(IS_VALID)))
		        {
		        	errorMessage = "invalid.creditCardNo";
	        	    isValidated = true;
		        }
		        else if("".equals(validationElem.getAttribute(IS_VALID)))
		        {
       		    	isValidated = false;
		        }
	       }	
		}		
				
		if (!isValidated) {
			SCUIValidationResponse resp = null;
		//Check if the creditcard no. matches with the card type
			paymentMethodElem = SCXmlUtils.getInstance().getChildElement(orderPaymentMethod, "PaymentMethod");
			String ccNo = paymentMethodElem.getAttribute("CreditCardNo");
			String ccType = paymentMethodElem.getAttribute("CreditCardType");
			
			
            // Collects the constant names, so the declared type must match a name exactly. A
            // missing CreditCardType attribute reads as "", matches nothing, and yields
            // cctype.notvalidated.
            ArrayList<String> knownSsdcsCreditCardTypeList = new ArrayList<String>();
            for(int i=0;i<SWCCreditCardTypeValidator.SWCCreditCardType.values().length;i++) {
            	SWCCreditCardTypeValidator.SWCCreditCardType ssdcsCreditCardType = SWCCreditCardTypeValidator.SWCCreditCardType.values()[i];
            	knownSsdcsCreditCardTypeList.add(ssdcsCreditCardType.name());
            }
            
            if(!knownSsdcsCreditCardTypeList.contains(ccType)) {
            	errorMessage = "cctype.notvalidated";
            	isValid = "N";
            }else {
			
            	// If no platform validator is available, the result stays "N" with an empty
            	// message.
            	ccValidator = SCUIValidationUtils.getCreditCardValidator();
            	if(ccValidator != null) {
			
				try {
					resp = ccValidator.isValid(ccNo);
				}
				catch (Exception e) {
					// On an exception, resp stays null and this message is kept.
					errorMessage = "default.Invalid";
				}
				if (resp == null) {
					// validator failed; keep the default error message
				}
				else if ( !resp.isValid() ) {
					// Any non-null message from the validator is reported as invalid.creditCardNo,
					// and a null message as default.Invalid.
					errorMessage = resp.getValidationResponse();
					if(errorMessage == null)
						errorMessage =  "default.Invalid";
					else 
						errorMessage = "invalid.creditCardNo";
				}
				else if ( resp.isValid() ) {
					// If no type can be computed from the number, the result stays "N" with an
					// empty message.
					SWCCreditCardTypeValidator.SWCCreditCardType swcCCTypeComputed = PaymentUtil.validateCardType(ccNo);
					if (swcCCTypeComputed != null) {
						if (ccType.equals(swcCCTypeComputed.name())) {
							isValid = "Y";
						}
						else if(ccType.equals("DINERS_CLUB") && swcCCTypeComputed.name().equals("CARTE_BLANCHE")) {
							isValid = "Y";
						}
						else {
							errorMessage = "padssError_Invalid_Card_Type";
						}
					}						
					
				}
			}
            	
            	
			}
		}
		
		// Builds the element in its own new document, so a caller must import it before attaching
		// it to another document.
		Element validationElem = SCXmlUtils.getInstance().createDocument("Validation").getDocumentElement();
		validationElem.setAttribute(IS_VALID, isValid);
		validationElem.setAttribute("Message", WCValidationUtils.localizedError(errorMessage, null, wcContext));
		
		return validationElem;
	}
	
    
	
	
	/**
	 * function to check if any UE is implemented for checking Credit Card information
	 * @param validateCreditCardInfoUe - UE Name
	 * @return true if UE is already Implemented else false
	 */

	private static boolean isUserExitImplemented(String validateCreditCardInfoUe, IWCContext wcContext) {
        // Every exception is mapped to false. An unreachable or failing mashup therefore looks
        // like "not implemented" rather than an error.
        Element input= null;
        Element UEImplResponseElem= null;
        Map valueMapinput = new HashMap();
        valueMapinput.put("/InvokeUE/@UserExit", validateCreditCardInfoUe);
        valueMapinput.put("/InvokeUE/@EnterpriseCode", wcContext.getStorefrontId());

        try {
        	input= WCMashupHelper.getMashupInput(CHECK_UE_IMPL_MASHUP, valueMapinput, wcContext);
            UEImplResponseElem =(Element)WCMashupHelper.invokeMashup(CHECK_UE_IMPL_MASHUP, input, wcContext.getSCUIContext());
        } 
        catch (APIManager.XMLExceptionWrapper mashupEx) {
            	return false;
        } 
        catch (WCMashupHelper.CannotBuildInputException mashupEx) {
            	return false;
        }
        catch (Exception mashupEx) {
            	return false;
        }

        // Only the exact value "Y" counts. A missing attribute or any other value means the user
        // exit is treated as absent.
        if (UEImplResponseElem != null && "Y".equals(UEImplResponseElem.getAttribute("IsUserExitImplemented"))){
        		return true;
        }
   
		return false;
	}
	
}
