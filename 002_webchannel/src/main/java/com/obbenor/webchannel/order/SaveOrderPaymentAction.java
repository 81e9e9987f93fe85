/*
 * Saves, edits, removes, suspends and unsuspends payment methods on an order, and picks the next
 * page from the outcome. The request sets messageType and the form fields, then execute dispatches
 * on messageType to the inherited mashup helpers and keeps the last response in orderOutput. It
 * also keeps credit card CVVs in CreditCardCVVStorageHelper, keyed by payment key. paymentKeyList,
 * paymentTypeList and maxChargeLimitList are parallel lists read by the same index. execute
 * creates the two helper objects first, so methods that use them depend on execute having started.
 * After every branch that does not throw, fixUpChargeSequenceValues re-reads the payment methods
 * and saves them only if their charge sequences were changed.
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.order.utilities.CreditCardCVVStorageHelper;
import com.obbenor.webchannel.order.utilities.PaymentMethodHelper;
import com.obbenor.webchannel.order.utilities.PaymentTypeHelper;
import com.obbenor.webchannel.utilities.PaymentUtil;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.WCUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class SaveOrderPaymentAction extends OrderAddressSaveAction {

    /**
     * Mashup ids given to the inherited invoke helpers. Where an id first goes through
     * fixUpMashupIDForMultiEndpoint, the request may be sent under a different id than the one
     * named here.
     */
    private static final String MASHUP_ID_GET_ORDER_PAYMENT_FOR_UPDATE = "me_orderPaymentForUpdate";

    /**
     * XPath keys into the evaluated binding map of the credit card edit mashup. A value put under
     * one of these keys replaces what the bindings produced before the mashup is populated.
     */
    private static final String CREDIT_CARD_EXP_DATE_EXPR = "/Order/PaymentMethods/PaymentMethod/@CreditCardExpDate";

    private static final String CREDIT_CARD_Name_EXPR = "/Order/PaymentMethods/PaymentMethod/@CreditCardName";

	private static final String MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD = "me_SaveOrderPaymentCreditCard";

	private static final String MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD_EDIT = "me_SaveOrderPaymentCreditCardEdit";

    private static final String MASHUP_ID_SAVE_ORDER_PAYMENT_CUSTOMER_ACCOUNT = "me_SaveOrderPaymentCustomerAccount";

    private static final String MASHUP_ID_SAVE_ORDER_PAYMENT_OTHER = "me_SaveOrderPaymentOther";

    private static final String MASHUP_ID_SAVE_ORDER_PAYMENT_OTHER_EDIT = "me_SaveOrderPaymentOtherEdit";

    private static final String MASHUP_ID_SAVE_ORDER_PAYMENT_SVC = "me_SaveOrderPaymentSVC";

    private static final String MASHUP_ID_UPDATE_ORDER_PAYMENT = "me_UpdateOrderPayment";

    private static final String MASHUP_ID_REMOVE_ORDER_PAYMENT = "me_RemoveOrderPayment";

    private static final String MASHUP_ID_SUSPEND_ORDER_PAYMENT = "me_SuspendOrderPayment";

    private static final String MASHUP_ID_UNSUSPEND_ORDER_PAYMENT = "me_UnSuspendOrderPayment";    

    private static final String ORDER_PAYMENT_GIFT_CARD_AVAILABLE_FUND_UE_MASHUP = "me_OrderGiftCardFundAvailableUE";
    
    private static final String MASHUP_ID_GET_PAYMENT_METHODS_FOR_CHARGE_SEQUENCE_FIX_UP = "me_getPaymentMethodsForChargeSequenceFixUp";
    
    private static final String MASHUP_ID_SAVE_PAYMENT_METHODS_FOR_CHARGE_SEQUENCE_FIX_UP = "me_savePaymentMethodsForChargeSequenceFixUp";


	/**
	 * messageType values that execute compares against; "AddGiftPayment", "update" and
	 * "AddOrEditPayment" are compared as literals inside execute. Any other value matches no
	 * branch, so the summary result is kept and only the charge sequence fix-up runs.
	 */
	private static final String MESSAGETYPE_NONE_PAYMENT_REQEST = "None";

	private static final String REMOVE_PAYMENT_REQUEST = "RemovePayment";

	private static final String SUSPENDORUNSUSPEND_PAYMENT_REQUEST = "SuspendOrUnsuspendPayment";
    
    /**
     * Result names returned by execute; they choose the next page, and "error" is returned from
     * each catch block.
     */
    private static final String RESULT_ORDER_SUMMARY = "successGotoOrderSummary";

    private static final String RESULT_GET_ORDER_PAYMENT = "successGetOrderPayment";

    private static final String RESULT_RETURN_URL = "successGoToReturnUrl";

	private final Logger log = Logger.getLogger(SaveOrderPaymentAction.class);

	private UtilBean utilBean = new UtilBean();

	private String orderHeaderKey;

	/**
	 * Starts as the empty string, which matches no branch in execute, so a request that never sets
	 * it still reaches the default path.
	 */
	private String messageType = "";

    private String paymentType = "";
    
    /**
     * Response of the last mashup run by this action; updatePaymentMethod also writes it, besides
     * returning it.
     */
    private Element orderOutput;
    
    private String creditCVVNo;
    
    /**
     * Null or empty marks the payment being handled as new (see isNewPayment); when set, it is
     * also the key used to store or remove that payment's CVV.
     */
    private String paymentKey;

	/**
	 * Only the exact value "Y" makes the credit card branch save the bill-to address to the
	 * customer's address book.
	 */
	protected String saveAddressToCustomerAddressBook = "";

    private boolean useMorePayment = false;

    private boolean multiplePayment = false;

    /**
     * Index i of this list, paymentTypeList and maxChargeLimitList describe the same payment.
     * updateCVVNo loops over this list's size and reads paymentTypeList at the same index, so the
     * type list must be at least as long.
     */
    private List<String> paymentKeyList = new ArrayList<String>();
    
    private List<String> maxChargeLimitList=new ArrayList<String>();
    
    private List<String> paymentTypeList=new ArrayList<String>();

    /**
     * Math.floor(0) yields 0.0. The suspend path sets it to null, and the multiple-payment path
     * can set it to OrderConstants.ZERO_REMAINING_AMOUNT_TO_AUTH.
     */
    private Double maxChargeLimit = Math.floor(0);

    private String creditCardExpDate = "";

    /**
     * Month and year are combined by PaymentUtil.getFormattedCreditCardExpDate. When an existing
     * card is edited, a value of "00" in either one leaves the expiry date from the bindings
     * untouched.
     */
    private String creditCardExpMonth = "";

    private String creditCardExpYear = "";

    private String creditCardName="";

    private boolean paymentApplied = false;

    private boolean paymentOnPB = false;

    /**
     * Selects the stored customer payment that savePaymentFromPBToOrder copies onto the order.
     */
    private String customerPaymentKey = "";
    
    private String returnURL = "";
        
    private boolean suspendPayment = false;    
   
    /**
     * Both helpers are created again on each execute call, so they are null until execute runs.
     */
    protected CreditCardCVVStorageHelper creditCardCVVStorageHelper = null;
    protected PaymentTypeHelper paymentTypeHelper = null;

    /**
     * When false, the "update" and "AddOrEditPayment" branches skip updatePaymentMethod but still
     * refresh the CVVs.
     */
    protected boolean updateFlag = false;
    
    /**
     * Together with more than one entry in paymentTypeList, enables the customer account max
     * charge limit adjustment in updatePaymentMethod.
     */
    protected boolean presentCustomerAccountPGMethod = false;
	/**
	 * @return the presentCustomerAccountPGMethod
	 */
	public boolean isPresentCustomerAccountPGMethod() {
		return presentCustomerAccountPGMethod;
	}

	/**
	 * @param presentCustomerAccountPGMethod the presentCustomerAccountPGMethod to set
	 */
	public void setPresentCustomerAccountPGMethod(
			boolean presentCustomerAccountPGMethod) {
		this.presentCustomerAccountPGMethod = presentCustomerAccountPGMethod;
	}

	public boolean isUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}
	
    /**
	 * @return the returnURL
	 */
	public String getReturnURL() {
		return returnURL;
	}

	/**
	 * @param returnURL the returnURL to set
	 */
	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}

	public String getCustomerPaymentKey() {
        return customerPaymentKey;
    }

    public void setCustomerPaymentKey(String customerPaymentKey) {
        this.customerPaymentKey = customerPaymentKey;
    }

    public boolean isPaymentOnPB() {
        return paymentOnPB;
    }

    public void setPaymentOnPB(boolean paymentOnPB) {
        this.paymentOnPB = paymentOnPB;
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

    public String getCreditCardExpDate() {
        return creditCardExpDate;
    }

    public void setCreditCardExpDate(String creditCardExpDate) {
        this.creditCardExpDate = creditCardExpDate;
    }

    public List<String> getPaymentKeyList() {
        return paymentKeyList;
    }

    public void setPaymentKeyList(List<String> paymentKeyList) {
        this.paymentKeyList = paymentKeyList;
    }

    public Double getMaxChargeLimit() {
        return maxChargeLimit;
    }

    public void setMaxChargeLimit(Double maxChargeLimit) {
        this.maxChargeLimit = maxChargeLimit;
    }

    public List<String> getPaymentTypeList() {
        return paymentTypeList;
    }

    public void setPaymentTypeList(List<String> paymentTypeList) {
        this.paymentTypeList = paymentTypeList;
    }

    public boolean isMultiplePayment() {
        return multiplePayment;
    }

    public void setMultiplePayment(boolean multiplePayment) {
        this.multiplePayment = multiplePayment;
    }

    public String getCreditCVVNo() {
		return creditCVVNo;
	}

	public void setCreditCVVNo(String creditCVVNo) {
		this.creditCVVNo = creditCVVNo;
	}
	
	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

    /**
     * Each branch sets orderOutput and a result. Wrapper exceptions from input building and from
     * the XML API are only logged. Any other exception is also stored in the web context through
     * WCUtils.setErrorInContext before "error" is returned.
     */
    @Override
	public String execute() {

		String result = RESULT_ORDER_SUMMARY;
        Element adjustMaxChargeLimitElement = null;
        creditCardCVVStorageHelper = new CreditCardCVVStorageHelper(getWCContext());

		try {

			paymentTypeHelper = new PaymentTypeHelper(getWCContext());

			// No mashup is run here, yet fixUpChargeSequenceValues below still runs.
			if (messageType.equals(MESSAGETYPE_NONE_PAYMENT_REQEST)) {

				result = RESULT_ORDER_SUMMARY;
			} else if (messageType.equals(SUSPENDORUNSUSPEND_PAYMENT_REQUEST)) {
                
                if (suspendPayment){
                    // Suspending clears the max charge limit to null before the mashup;
                    // unsuspending leaves it as the request set it.
                    setMaxChargeLimit(null);
                    orderOutput = prepareAndInvokeMashup(MASHUP_ID_SUSPEND_ORDER_PAYMENT);
                }
                else
                {
                    orderOutput = prepareAndInvokeMashup(MASHUP_ID_UNSUSPEND_ORDER_PAYMENT);
                }
                
                result = RESULT_GET_ORDER_PAYMENT;
			} else if (messageType.equals(REMOVE_PAYMENT_REQUEST)) {
                
                // With suspendPayment true, a remove request suspends the payment instead. The CVV
                // for paymentKey is dropped in both cases.
                if (suspendPayment){
                    orderOutput = prepareAndInvokeMashup(MASHUP_ID_SUSPEND_ORDER_PAYMENT);
                }
                else
                {
                    orderOutput = prepareAndInvokeMashup(MASHUP_ID_REMOVE_ORDER_PAYMENT);
                }
                removeCVVNoFromSession();
				result = RESULT_GET_ORDER_PAYMENT;

            } else if (messageType.equals("AddGiftPayment")) {
                
                orderOutput = prepareAndInvokeMashup(MASHUP_ID_SAVE_ORDER_PAYMENT_SVC);
				result = RESULT_GET_ORDER_PAYMENT;
            } else if (messageType.equals("update")) {
                // The update mashup runs only when updateFlag is set, while the CVV refresh always
                // runs. In the single-payment case without useMorePayment, the result stays the
                // summary whether or not the payment was applied, because the default already
                // holds it.
                if (isUpdateFlag())
                {                     
                    orderOutput = updatePaymentMethod();
                }                
                updateCVVNo();
                if (isMultiplePayment()) {
                    if (isPaymentApplied()) {
                        result = RESULT_ORDER_SUMMARY;
                    } else {
                        result = RESULT_GET_ORDER_PAYMENT;
                    }
                } else if (isUseMorePayment()) {
                    result = RESULT_GET_ORDER_PAYMENT;
                } else {
                    if (isPaymentApplied() && !isMultiplePayment()) {
                        result = RESULT_ORDER_SUMMARY;
                    }
                }
                
            } else if (messageType.equals("AddOrEditPayment")) {
                // The group from PaymentTypeHelper chooses the branch below; "CREDIT_CARD",
                // "CUSTOMER_ACCOUNT" and "OTHER" each run a save, and any other group runs no save
                // mashup.
                String paymentTypeGroup = paymentTypeHelper.getPaymentTypeGroupForPaymentType(getPaymentType());
				if (isMultiplePayment()) {
					if (isUpdateFlag())
	                {
						adjustMaxChargeLimitElement =  updatePaymentMethod();
	                }
					updateCVVNo();
                    // The max charge limit is set to OrderConstants.ZERO_REMAINING_AMOUNT_TO_AUTH
                    // only when updatePaymentMethod ran and returned an element, the payment is
                    // new, and its group is credit card or customer account.
                    if ( (paymentTypeGroup.equals("CREDIT_CARD") || paymentTypeGroup
                                    .equals("CUSTOMER_ACCOUNT")) && adjustMaxChargeLimitElement != null && isNewPayment() ) {                        
                        
                        setMaxChargeLimit(OrderConstants.ZERO_REMAINING_AMOUNT_TO_AUTH);
                    }
				}
                // A new card is either copied from the customer's stored payment when paymentOnPB
                // is set, or built from the form fields with the formatted expiry date. Once a
                // response exists, its CVV is stored under the newly created payment key.
                if (paymentTypeGroup.equals("CREDIT_CARD")) {
					if (isNewPayment()) {
                        if (isPaymentOnPB()) {
                            if (paymentTypeGroup.equals("CREDIT_CARD")) {
                                orderOutput = savePaymentFromPBToOrder(MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD, true);
                            }
                        } else {
                            setCreditCardExpDate(PaymentUtil.getFormattedCreditCardExpDate(creditCardExpMonth, creditCardExpYear));                            
                            orderOutput = prepareAndInvokeMashup(MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD);
                        }
                        if (orderOutput != null) {
                            saveCVVNoInSession(orderOutput);
                        }
                    } else {                    
						// For an edit, the bindings are evaluated by hand rather than through
						// prepareAndInvokeMashup, so the expiry date and card name can be
						// overridden in the value map before the mashup is populated.
						Set<String> mashupIdCC = new HashSet<String>();
						mashupIdCC.add(MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD_EDIT);
						Map<String, Element> inputMap =  WCMashupHelper.getMashupInputs(mashupIdCC, wcContext);				
						Map<String, Map<String, String>> valueMapinput = evaluateBindingsForMashups(inputMap);
						Map<String, String> valueMapForManagePayment = valueMapinput.get(MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD_EDIT);
                    if (!creditCardExpMonth.equals("00") && !creditCardExpYear.equals("00")) {
                         valueMapForManagePayment.put(CREDIT_CARD_EXP_DATE_EXPR, 
                                        PaymentUtil.getFormattedCreditCardExpDate(creditCardExpMonth, creditCardExpYear));
                    }
                    // When extra credit card attributes are encrypted, the name is sent only if it
                    // differs from PaymentUtil.getEncryptedName(); otherwise the bound value is
                    // kept. When they are not encrypted, the form name is always sent.
                    if (PaymentUtil.isEncryptAddlAttributeForCC(getWCContext()) && !getCreditCardName().equals(PaymentUtil.getEncryptedName()) ) {
                        valueMapForManagePayment.put(CREDIT_CARD_Name_EXPR,getCreditCardName());
                    } else if ( !PaymentUtil.isEncryptAddlAttributeForCC(getWCContext())) {
                                        valueMapForManagePayment.put(CREDIT_CARD_Name_EXPR,getCreditCardName());
                    }
                    
						// If the endpoint fix-up returns a different id, the inputs are rebuilt
						// for that id and the overridden value map is moved under it. Otherwise
						// the map stays under the original id.
						String newMashupId = fixUpMashupIDForMultiEndpoint(MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD_EDIT);
                    if (!newMashupId.equals(MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD_EDIT)) {
							valueMapinput.clear();
							mashupIdCC.clear();
							mashupIdCC.add(newMashupId);
							inputMap = WCMashupHelper.getMashupInputs(mashupIdCC,wcContext);
							valueMapinput.put(newMashupId, valueMapForManagePayment);
                    } else {
							valueMapinput.put(MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD_EDIT,valueMapForManagePayment);
                    }                    
						orderOutput =  (Element)  populateAndInvokeMashups(valueMapinput, inputMap).get(MASHUP_ID_SAVE_ORDER_PAYMENT_CREDIT_CARD_EDIT);
						// The edited card keeps its existing key, so the form CVV is stored under
						// paymentKey.
						creditCardCVVStorageHelper
                                .putCVVForPaymentKeyIfChanged(paymentKey, getCreditCVVNo());
                    }
                    // saveToAddressType is set before saveToAddressBook so the address is saved as
                    // a bill-to address.
                    if (saveAddressToCustomerAddressBook.equals("Y")) {
                        saveToAddressType = "IsBillTo";
                        saveToAddressBook();
                    }
                } else if (paymentTypeGroup.equals("CUSTOMER_ACCOUNT")) {
					// Customer account payments are always copied from the stored payment. false
					// skips copying PersonInfoBillTo, which only the credit card path does.
					orderOutput =
                            savePaymentFromPBToOrder(
                                MASHUP_ID_SAVE_ORDER_PAYMENT_CUSTOMER_ACCOUNT, false);
                } else if (paymentTypeGroup.equals("OTHER")) {
                    // isNewPayment picks between the add and edit mashups for other payment types.
                    if (isNewPayment()) {
                        orderOutput = prepareAndInvokeMashup(MASHUP_ID_SAVE_ORDER_PAYMENT_OTHER);
                    } else {
                        orderOutput = prepareAndInvokeMashup(MASHUP_ID_SAVE_ORDER_PAYMENT_OTHER_EDIT);
                    }
                    
                }
                // When the payment is applied, a non-blank returnURL sends the user there and
                // otherwise to the summary. With useMorePayment set and the payment not applied,
                // the user returns to the payment page; without it, the default summary stays.
                if (isUseMorePayment()) {
                    if (isPaymentApplied()) {
                        if (isReturnURLExist()) {
                            result = RESULT_RETURN_URL;
                        } else {
                            result = RESULT_ORDER_SUMMARY;
                        }
                    } else {
                        result = RESULT_GET_ORDER_PAYMENT;
                    }
                } else {
                    if (!isUseMorePayment() && isPaymentApplied()) {
                        if (isReturnURLExist()) {
                            result = RESULT_RETURN_URL;
                        } else {
                            result = RESULT_ORDER_SUMMARY;
                        }    
                    }
                }
			}

			// Runs after every branch that did not throw, including "None", so charge sequences
			// are checked on each successful call.
			fixUpChargeSequenceValues();

		}catch (WCMashupHelper.CannotBuildInputException cbiEx) {
			log.error(
					"Exception in creating input xml for save order payment.",
					cbiEx);
			result = "error";
		} catch (APIManager.XMLExceptionWrapper xmlEx) {
			log.error("Error in executing save order payment process."
					+ xmlEx.toString());
			result = "error";
		} catch (Exception ex) {
			log.error("Error in executing save order payment process.", ex);
			WCUtils.setErrorInContext(getWCContext(), ex);
			result = "error";
		}
		return result;
	}
    /**
     * The stored payment is looked up first with an empty contact id and, if none is found, with
     * the customer's contact id. The input is built from the bindings of mashupId, then the stored
     * values are copied onto its PaymentMethod (and PersonInfoBillTo for a card). The mashup is
     * sent under the id returned by the endpoint fix-up.
     */
    public Element savePaymentFromPBToOrder(String mashupId, boolean isCreditCard) throws WCMashupHelper.CannotBuildInputException {

		// Only the invocation uses the rewritten id; the inputs and binding values below are still
		// looked up by the original mashupId.
		String origMashupID = fixUpMashupIDForMultiEndpoint(mashupId);
		Set<String> mashupIds = new HashSet<String>();
		mashupIds.add(mashupId);
        Element payElement =
                PaymentUtil.getPaymentElemForCopy(getWCContext().getCustomerId(), "", getCustomerPaymentKey(), getWCContext());
        
        if (payElement == null) {
            payElement =
                    PaymentUtil.getPaymentElemForCopy(getWCContext().getCustomerId(), getWCContext().getCustomerContactId() , getCustomerPaymentKey(), getWCContext());
            
        }
        Map<String, Element> inputMap = WCMashupHelper.getMashupInputs(mashupIds, getWCContext());
		Map<String, Map<String, String>> valueMapinput = evaluateBindingsForMashups(inputMap);
		Map<String, String> valueMapForManagePayment = valueMapinput.get(mashupId);

		Element inputEle = inputMap.get(mashupId);
        WCMashupHelper.populateMashupInput(inputEle, valueMapForManagePayment, getWCContext().getSCUIContext());
		Element orderPaymentParent = SCXmlUtils.getChildElement(inputEle, "PaymentMethods");
		Element orderPayment = SCXmlUtils.getChildElement(orderPaymentParent,"PaymentMethod");

		setAttributeExistInDestinationElement(payElement, orderPayment);

		if(isCreditCard){
			Element orderPaymentPersonInfoBillTo = SCXmlUtils.getChildElement(orderPayment, "PersonInfoBillTo");
			Element payElementPersonInfoBillTo = SCXmlUtils.getChildElement(payElement, "PersonInfoBillTo");
            if (payElementPersonInfoBillTo != null) {
			setAttributeExistInDestinationElement(payElementPersonInfoBillTo,
					orderPaymentPersonInfoBillTo);
            }
		}
		return invokeMashup(origMashupID, inputEle);
		}

	/**
	 * Only attributes that already exist on toElement are overwritten, and none are added. For
	 * example, if fromElement has A, B and C and toElement has only A and C, then only A and C
	 * take fromElement's values. The mashup's input template therefore decides which fields are
	 * copied.
	 */
	public void setAttributeExistInDestinationElement(Element fromElement,
			Element toElement) {
		NamedNodeMap map = fromElement.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			String attrName = map.item(i).getNodeName();
			if (toElement.hasAttribute(attrName)) {
				toElement.setAttribute(attrName, map.item(i).getNodeValue());
			}
		}
	}
    
    /**
     * With more than one payment and the customer account flag set, the current payment methods
     * are fetched. For each customer account entry, its max charge limit is replaced by
     * PaymentMethodHelper.getAdjustedMaxChargeLimitForCA, using the method whose PaymentKey
     * matches the same index. The update mashup then runs in every case.
     */
    protected Element updatePaymentMethod() throws Exception{    
        int numOfPayments = getPaymentTypeList().size();
        double adjustedMaxChargeLimit = 0;
        if (numOfPayments > 1 && isPresentCustomerAccountPGMethod())
	    {
	    	//Retrieve current PaymentMethods and check whether any of the PaymentMethod corresponds to Customer Account Payment Type. 
	        //If so, adjust the maxChargeLimit for that payment type. 
	    	final Element availableOrderPayment = prepareAndInvokeMashup(MASHUP_ID_GET_ORDER_PAYMENT_FOR_UPDATE);
	        final PaymentMethodHelper paymentMethodHelper = new PaymentMethodHelper(getWCContext(),
	        		                                                                availableOrderPayment);
	        if (paymentMethodHelper.isPresentCustomerAccountPGMethod()) {	            
	            // The loop stops before the last index, so the last entry of the parallel lists is
	            // never adjusted here.
	            for (int i=0; i < numOfPayments-1; i++) {
	                if (paymentTypeHelper.getPaymentTypeGroupForPaymentType(paymentTypeList.get(i)).equals(
	                                                                                                       "CUSTOMER_ACCOUNT")) {
	                    Element customerAccPGM = null;
	                    SCXmlUtils.getInstance();
	                    customerAccPGM = SCXmlUtils.getElementByAttribute(availableOrderPayment,
	                                                                                             "PaymentMethods/PaymentMethod",
	                                                                                             "PaymentKey", paymentKeyList.get(i));
	                    // The form value passes through UtilBean.deformatDouble before it is
	                    // parsed to a double. The adjusted result is stored back with
	                    // String.valueOf, so a limit of 150 is written as "150.0".
	                    double customreAccountMaxChargeLimit = paymentMethodHelper.getDoubleValueFromString((utilBean.deformatDouble(getWCContext(),
	                                                                                                                                maxChargeLimitList.get(i))));
	                    adjustedMaxChargeLimit = paymentMethodHelper.getAdjustedMaxChargeLimitForCA(customreAccountMaxChargeLimit, customerAccPGM);
	                    //Set the adjustedMaxChargeLimit to corresponding maxChargeLimitList element for that payment Key before calling "me_UpdateOrderPayment" mashup.
	                    maxChargeLimitList.set(i, String.valueOf(adjustedMaxChargeLimit));
	                }
	            }
	        }       
	    }
        
        // Reads the parallel lists as the loop above left them, so adjusted limits are the ones
        // sent to the update mashup.
        orderOutput = prepareAndInvokeMashup(MASHUP_ID_UPDATE_ORDER_PAYMENT);
        return orderOutput;    
    }
    
    /**
     * For each credit card entry, the CVV is read from the request parameter whose name is that
     * entry's payment key and passed to putCVVForPaymentKeyIfChanged. Entries of other groups are
     * skipped.
     */
    protected void updateCVVNo() {
        int noOfPayment = paymentKeyList.size();
        for (int paymentIndex = 0; paymentIndex < noOfPayment; paymentIndex++) {            
            String pType = paymentTypeList.get(paymentIndex);
            String pTypeGroup = paymentTypeHelper.getPaymentTypeGroupForPaymentType(pType);
            if (pTypeGroup.equals("CREDIT_CARD")) {
                String key = paymentKeyList.get(paymentIndex);
                String cvvNo = getWCContext().getSCUIContext().getRequest().getParameter(key);
				creditCardCVVStorageHelper.putCVVForPaymentKeyIfChanged(key, cvvNo);                
            }
        }
    }
    
    /**
     * Stores the form CVV under the first credit card key in the response that is absent from
     * paymentKeyList, which is the payment just added. For example, with known keys K1 and K2 and
     * a response holding K1, K2 and K3, only K3 is stored, and the loop then stops.
     */
    protected void saveCVVNoInSession(Element output) {
        
        List<Element> listPayment = SCXmlUtils.getElements(output, "PaymentMethods/PaymentMethod");
        for (Element payment : listPayment) {
            String pType = SCXmlUtils.getAttribute(payment, "PaymentType");
            String pTypeGroup = paymentTypeHelper.getPaymentTypeGroupForPaymentType(pType);
            String paymentKey = SCXmlUtils.getAttribute(payment, "PaymentKey");
            if (pTypeGroup.equals("CREDIT_CARD") && paymentKey != null && !paymentKey.equals("")
                            && !paymentKeyList.contains(paymentKey)) {
				creditCardCVVStorageHelper.putCVVForPaymentKeyIfChanged(
						paymentKey, getCreditCVVNo());
                break;
            }
        }
        
    }
	

	/**
	 * Does nothing when paymentKey is null or empty, so removing a payment that has no key leaves
	 * the storage unchanged.
	 */
	protected void removeCVVNoFromSession() {
        if (paymentKey != null && !paymentKey.equals("")) {
            creditCardCVVStorageHelper.removeCVVForPaymentKey(paymentKey);
        }
    }
	    
    /**
     * paymentType is set on the action before the mashup runs, and it stays changed afterwards.
     * Any exception is logged and null is returned instead of a balance.
     */
    public Element getGiftCardBalance(String giftCardNo, String paymentType) {
        Element elementGiftBalance = null;
		Set<String> mashupId = new TreeSet<String>();
        mashupId.add(ORDER_PAYMENT_GIFT_CARD_AVAILABLE_FUND_UE_MASHUP);
		try {
            setPaymentType(paymentType);
            elementGiftBalance = (Element) prepareAndInvokeMashups(mashupId).get(ORDER_PAYMENT_GIFT_CARD_AVAILABLE_FUND_UE_MASHUP);
        } catch (Exception e) {
            log.error("Error while getting the available balance on gift card payment", e);
        }
        return elementGiftBalance;
        
    }

    public String getOrderHeaderKey() {
        return orderHeaderKey;
    }

    public void setOrderHeaderKey(String orderHeaderKey) {
        this.orderHeaderKey = orderHeaderKey;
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
     * Always returns null.
     */
    protected Map<String, String> prepareParameterMap() {
		return null;

	}
    
    
    /**
     * Fetches the order's payment methods and hands them to
     * PaymentMethodHelper.fixUpChargeSequences. Only when that reports a change is the same
     * element sent to the save mashup, under the endpoint-adjusted id.
     */
    protected void fixUpChargeSequenceValues() throws Exception{
        Element fixUpOrder = prepareAndInvokeMashup(MASHUP_ID_GET_PAYMENT_METHODS_FOR_CHARGE_SEQUENCE_FIX_UP);
        PaymentMethodHelper fixupHelper = new PaymentMethodHelper(getWCContext(), fixUpOrder);
        boolean fixupMade = fixupHelper.fixUpChargeSequences();
        if (fixupMade){
        invokeMashup(fixUpMashupIDForMultiEndpoint(MASHUP_ID_SAVE_PAYMENT_METHODS_FOR_CHARGE_SEQUENCE_FIX_UP),fixUpOrder);
        }
    }
    
    /**
     * A null or empty paymentKey counts as a new payment; any other value is treated as editing an
     * existing one.
     */
    private boolean isNewPayment() {
        return (paymentKey == null || paymentKey.equals("") );
    }
    
    public boolean isUseMorePayment() {
        return useMorePayment;
    }
    
    public void setUseMorePayment(boolean useMorePayment) {
        this.useMorePayment = useMorePayment;
    }
    
    public List<String> getMaxChargeLimitList() {
        return maxChargeLimitList;
    }
    
    public void setMaxChargeLimitList(List<String> maxChargeLimitList) {
        this.maxChargeLimitList = maxChargeLimitList;
    }
    
    public String getPaymentKey() {
        return paymentKey;
    }
    
    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public boolean isPaymentApplied() {
        return paymentApplied;
    }
    
    public void setPaymentApplied(boolean paymentApplied) {
        this.paymentApplied = paymentApplied;
    }
                
        
    /**
     * A returnURL made only of whitespace counts as absent, so execute then picks the order
     * summary.
     */
    public boolean isReturnURLExist() {
        return (returnURL != null && ! (returnURL.trim().equals("") ));
    }

    
    public String getCreditCardName() {
        return creditCardName;
    }
    
    public void setCreditCardName(String creditCardName) {
        this.creditCardName = creditCardName;
    }

    /**
     * @return the suspendPayment
     */
    public boolean isSuspendPayment() {
        return suspendPayment;
    }

    /**
     * @param suspendPayment the suspendPayment to set
     */
    public void setSuspendPayment(boolean suspendPayment) {
        this.suspendPayment = suspendPayment;
    }    
    
    public String getSaveAddressToCustomerAddressBook() {
		return saveAddressToCustomerAddressBook;
	}

	public void setSaveAddressToCustomerAddressBook(
	                                                 String saveAddressToCustomerAddressBook) {
		this.saveAddressToCustomerAddressBook = saveAddressToCustomerAddressBook;
	}
}
