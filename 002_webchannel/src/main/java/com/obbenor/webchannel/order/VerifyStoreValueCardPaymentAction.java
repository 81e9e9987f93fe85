/*
 * Checks a stored-value card's available funds with up to two mashup calls and reports the outcome
 * through the resultStatus and errorMessage properties rather than through the result string. The
 * first call asks whether the funds-available user exit is implemented. Only when the response's
 * IsUserExitImplemented is "Y" does the second call run, and the FundsAvailable attribute of the
 * first PaymentMethod under XMLData is read. Handled failures become UE_EXCEPTION with a message,
 * and the handled paths all return "success".
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.utilities.WCUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class VerifyStoreValueCardPaymentAction extends OrderBaseAction {

	private static final Logger log = Logger.getLogger(VerifyStoreValueCardPaymentAction.class);
	
	private static final String VERIFY_STORE_VALUE_CARD_PAYMENT_MASHUP = "me_OrderGiftCardFundAvailableUE";
	private static final String VERIFY_GET_FUND_AVAILABLE_UE_IMPLMENTATION_CHECK_MASHUP = "me_OrderGiftCardFundAvailableUEImplementationCheck";
	private static final String ZERO_VALUE_CARD ="ZERO_VALUE_CARD";
	private static final String UE_EXCEPTION ="UE_EXCEPTION";
	private static final String UE_IMPLEMENTION_NOT_FOUND ="UE_IMPLEMENTION_NOT_FOUND";
	private static final String UE_IMPLEMENTION_NOT_FOUND_MESSAGE ="UE_IMPLEMENTION_NOT_FOUND_MESSAGE";
	private static final String PASS ="PASS";
	
	private static final String ZERO_VALUE_CARD_ERROR_MESSAGE = "Zero_Value_Card_Error_Message";
	/**
	 * Math.floor(0.0) is 0.0; it is compared with Double.equals, so only an exact zero matches.
	 */
	public static final Double ZERO_AMOUNT = Math.floor(0.0);

    // Instance variables used to pass information from JSP to server
    private String resultStatus = "";
    /**
     * Depending on the path, this holds a resource key, localized text, or a raw exception
     * message.
     */
    private String errorMessage = "";
    private String orderHeaderKey = "";
    private String svcNo = "";
    private String paymentType="";

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getOrderHeaderKey() {
		return orderHeaderKey;
	}

	public void setOrderHeaderKey(String orderHeaderKey) {
		this.orderHeaderKey = orderHeaderKey;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	public String getSvcNo() {
		return svcNo;
	}

	public void setSvcNo(String svcNo) {
		this.svcNo = svcNo;
	}

	

	@Override
	public String execute() {
		
		Element elementGiftBalance = null;
		ArrayList<String> args = new ArrayList<String>();
		String message = null;
		
		try {
			
				elementGiftBalance = prepareAndInvokeMashup(VERIFY_GET_FUND_AVAILABLE_UE_IMPLMENTATION_CHECK_MASHUP);
				// If the check mashup returns null, neither status nor message is set, so
				// resultStatus keeps its initial empty string.
				if(null != elementGiftBalance){
					if("Y".equals(elementGiftBalance.getAttribute("IsUserExitImplemented"))){
						elementGiftBalance = prepareAndInvokeMashup(VERIFY_STORE_VALUE_CARD_PAYMENT_MASHUP);
						SCXmlUtils.getInstance();
						// Taking index 0 assumes at least one PaymentMethod; if there is none, the
						// resulting exception lands in the generic catch below as UE_EXCEPTION.
						Element paymentMethodEle = (Element)SCXmlUtils.getElements(elementGiftBalance, "XMLData/PaymentMethod").get(0);
						SCXmlUtils.getInstance();
						Double availableFund = SCXmlUtils.getDoubleAttribute(paymentMethodEle,	"FundsAvailable");
						// For example, 0.0 gives ZERO_VALUE_CARD, while 0.01 (or any other value)
						// gives PASS.
						if (availableFund.equals(ZERO_AMOUNT)) {
							setResultStatus(ZERO_VALUE_CARD);
							// This stores the resource key itself, whereas the not-found branch
							// stores text resolved through getText.
							setErrorMessage(ZERO_VALUE_CARD_ERROR_MESSAGE);
						}
						else
						{
							setResultStatus(PASS);
						}
					}else{
						setResultStatus(UE_IMPLEMENTION_NOT_FOUND);
						args.clear();
						// The user-exit name from the check response fills the single placeholder
						// of the not-found message.
						args.add(elementGiftBalance.getAttribute("UserExit"));
						message = getText(UE_IMPLEMENTION_NOT_FOUND_MESSAGE, args);
						setErrorMessage(message);
					}
			}
		} catch (APIManager.XMLExceptionWrapper xmlEx) {
			log.error("Error while store value card validation "+xmlEx);
			// The backend error code becomes a key into the order resource bundle for the user's
			// locale. If the bundle has no such key, the raw code is shown instead.
			String errorCode = WCUtils.getErrorCodeFromErrorXML(xmlEx.getXML().getDOMNode());

			Locale locale = wcContext.getSCUIContext().getUserPreferences().getLocale().getJLocale();
			ResourceBundle rb = ResourceBundle.getBundle("com.obbenor.webchannel.order.package", locale);
			String errMsg = null;
			try {
				errMsg = rb.getString(errorCode);
			}

			catch (MissingResourceException resEx) {
				log.error("Resource is not present in the order resource bundle."+ resEx);
				errMsg = errorCode;
			}
			setResultStatus(UE_EXCEPTION);
			setErrorMessage(errMsg);
			
		}
		
		catch (Exception e) {
				// Any other failure, including a missing PaymentMethod, reports the exception's
				// own message untranslated.
				log.error("Error while store value card validation " + e);
				setResultStatus(UE_EXCEPTION);
				setErrorMessage(e.getMessage());
		}
			
		return "success";
	}
}
