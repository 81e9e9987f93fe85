package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.order.utilities.CreditCardCVVStorageHelper;
import com.obbenor.webchannel.order.utilities.OrderCommittedDateBindingHelper;
import com.obbenor.webchannel.order.utilities.PaymentMethodHelper;
import com.obbenor.webchannel.utilities.BusinessRuleUtil;
import com.obbenor.webchannel.utilities.WCUtils;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This business object is used for loading the details of a single order. It invokes
 * the me_draftOrderSummary mashup to retrieve the order details, and pre-processes the order line list
 * so that the JSP does not need to extract significant amounts of information from the order
 * line list itself.
 * 
 */
public class DraftOrderSummaryAction extends OrderLineProcessingBaseAction
{
    public static final String MASHUP_DRAFT_ORDER_SUMMARY = "me_draftOrderSummary";

	public static final String COMMITED_DATE_BINDING_ERROR_LIST = "committedDateBindingErrorList";
    
    public static final String BUSINESS_RULE_COUPON_ALLOWED = "SWC_COUPON_ENTRY_ALLOWED";
    
	protected PaymentMethodHelper paymentMethodHelper = null;
	protected CreditCardCVVStorageHelper creditCardCVVStorageHelper = null;
	protected String couponOperationErrorSessionKey = null;
	protected String couponOperationError = null;
	protected boolean couponEntryAllowed = false;
	protected String shippingOptionErrorSessionKey = null;
	protected String returnURL = null;
	
	
    private static final Logger LOG = Logger.getLogger(DraftOrderSummaryAction.class);
    
    public DraftOrderSummaryAction()
    {
        super();
    }
    
    @Override
    protected String getOrderDetailsMashupName()
    {
        return MASHUP_DRAFT_ORDER_SUMMARY;
    }
    
    @Override
	public String execute()
	{
		try
		{
			// Date binding runs before the order is loaded; on binding errors the page gets a
			// separate result and no order details are read.
			boolean committedDateProcessingSuccessful = processCommittedDatesIfRequired();
			if(!committedDateProcessingSuccessful)
			{
				return "committedDateBindingFailure";
			}
			
			getCompleteOrderDetailsDoc();
			// Must follow getCompleteOrderDetailsDoc, which supplies the output document that this
			// and the payment helper read.
			processOrderLines(); // pre-process the order lines so that the JSP doesn't have to contain so much iteration complexity


			// support for displaying credit card info (so it can be re-used by user)
			paymentMethodHelper = new PaymentMethodHelper(getWCContext(), getOutputDocument().getDocumentElement());
			paymentMethodHelper.processRemainingAmountToAuth();	

			// support for keeping the isStored input boolean for CVVs
			creditCardCVVStorageHelper = new CreditCardCVVStorageHelper(getWCContext());
			
			checkIfCouponEntryAllowed();
			relayCouponOperationError();
			return SUCCESS;
		}
        catch (DraftOrderFlagMismatchException dofme)
		{
        	// Flag and client mismatches each map to their own result name, ahead of the generic
        	// ERROR catch.
        	handleValidityCheckExceptions(dofme, LOG);
        	return "DraftOrderFlagMismatchError";
		}
		catch (AuthorizedClientMismatchException acme)
		{
			handleValidityCheckExceptions(acme, LOG);
			return "AuthorizedClientMismatchError";
		}
		catch (Exception e)
		{
			LOG.error(e.getMessage(),e);
            WCUtils.setErrorInContext(getWCContext(),e);
            return ERROR;
		}
	}
	
    
	/**
	 * Binds the committed dates of the order. On errors, stores them in the session
	 * and remembers the current request URL as the return URL.
	 * 
	 * @return true if no binding errors occurred
	 */
	protected boolean processCommittedDatesIfRequired() throws Exception
	{
		OrderCommittedDateBindingHelper bindingHelper = new OrderCommittedDateBindingHelper(getWCContext(),orderHeaderKey,isDraftOrder());
		List<String> errorList = bindingHelper.execute();
		// An empty list means all dates bound and the method returns true without touching the
		// session.
		if(errorList.size()>0)
		{
			// Errors are kept in session scope so they survive to the page reached through the
			// return URL.
			getWCContext().setWCAttribute(getShippingOptionErrorSessionKey(), errorList, WCAttributeScope.SESSION);	
			HttpServletRequest request = getWCContext().getSCUIContext().getRequest();
			
			// build the URL for use with message error context buttons
			StringBuffer urlBuffer = new StringBuffer(request.getRequestURI());
			String queryString = request.getQueryString();
			if(queryString != null)
			{
				urlBuffer.append("?");
				urlBuffer.append(queryString);
			}
			returnURL = urlBuffer.toString();
			return false;
		}
		return true;
	}

	protected void checkIfCouponEntryAllowed()
    {
        String allowed = BusinessRuleUtil.getBusinessRule(BUSINESS_RULE_COUPON_ALLOWED, getWCContext());
        // Only an exact "Y" enables coupon entry; a missing rule or any other value leaves it
        // false.
        if ("Y".equals(allowed))
        {
           couponEntryAllowed = true;
        }
    }
    
	protected void relayCouponOperationError()
	{
		// The error is read once and then removed from the session, so it shows on one page load
		// only.
		if(couponOperationErrorSessionKey!=null)
		{
			couponOperationError = (String)getWCContext().getWCAttribute(couponOperationErrorSessionKey);
			getWCContext().removeWCAttribute(couponOperationErrorSessionKey, WCAttributeScope.SESSION);
		}
		
	}
	
    public PaymentMethodHelper getPaymentMethodHelper()
    {
        return paymentMethodHelper;
    }
    
    
    public CreditCardCVVStorageHelper getCreditCardCVVStorageHelper()
    {
    	return creditCardCVVStorageHelper;
    }
    
	public String getCouponOperationErrorSessionKey() {
		return couponOperationErrorSessionKey;
	}

	public void setCouponOperationErrorSessionKey(String couponOperationErrorSessionKey) {
		this.couponOperationErrorSessionKey = couponOperationErrorSessionKey;
	}

	public String getCouponOperationError() {
		return couponOperationError;
	}
	

	public String getShippingOptionErrorSessionKey()
	{
		if(shippingOptionErrorSessionKey==null)
		{
			// Generated once per action and reused, so the key used to store the errors matches
			// the one later exposed to the page; the millisecond suffix keeps keys from separate
			// requests apart.
			shippingOptionErrorSessionKey = COMMITED_DATE_BINDING_ERROR_LIST + System.currentTimeMillis();
		}
		return shippingOptionErrorSessionKey;
	}
	
	public String getReturnURL()
	{
		return returnURL;
	}

	public boolean getIsCouponEntryAllowed()
    {
        return couponEntryAllowed;
    }
	
	 /**
     *  Is 'Change' link supposed to be displayed on the Order Summary page  
     * @return  boolean
     */
    public boolean isShippingOptionEditPossible() 
    {
        // Checks stop at the first one that allows editing; an exception in any check is logged
        // and the result so far, false, is returned.
        boolean editPossible = false;
        try {
            editPossible = isOptimizationTypeEditPossible(); 
            if(editPossible)
                return true;
            editPossible = isCarrierServiceAtHeaderEditPossible(); 
            if(editPossible)
                return true;
            editPossible = isRDDAtHeaderEditPossible(); 
            if(editPossible)
                return true;
            editPossible = isShipCompleteAtAnyLineEditPossible(); 
            if(editPossible)
                return true;
            editPossible = isRDDAtAnyLineEditPossible(); 
            if(editPossible)
                return true;
            editPossible = isCarrierServiceAtAnyLineEditPossible(); 
            if(editPossible)
                return true;
        } 
        catch (Exception e)
        {
            LOG.error(e.getMessage(),e);
        }
        
        return editPossible;
    }


    /**
     * Checks whether the carrier service can be changed on any shipping line.
     * 
     * @return true/false
     * @throws Exception
     */
    private boolean isCarrierServiceAtAnyLineEditPossible() throws Exception
    {
        Element orderElem = getOutputDocument().getDocumentElement();
        ArrayList<Element> orderLineElements = (ArrayList<Element>) XMLUtilities.getElements(orderElem, "OrderLines/OrderLine");
        String deliveryMethod;
        // Only shipping lines with a positive ordered quantity and no bundle parent count; each
        // also needs CHANGE_ORDER_DATE allowed on the line.
        for(int i=0 ;i< orderLineElements.size(); i++) {
            Element orderLineEl = orderLineElements.get(i);
            Element bundleParentLine = XMLUtilities.getElement(orderLineEl, "BundleParentLine");
            double orderdQty = SCXmlUtils.getDoubleAttribute(orderLineEl, "OrderedQty");
            deliveryMethod = orderLineEl.getAttribute("DeliveryMethod");
            if(YFCCommon.equals(deliveryMethod, "SHP") 
                    && orderdQty >0 && bundleParentLine == null) {
                if(isOrderLineModificationAllowed(orderLineEl, "CARRIER_SERVICE_CODE")
                            && isOrderLineModificationAllowed(orderLineEl, "CHANGE_ORDER_DATE")) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Checks whether the requested delivery date can be changed on any shipping line.
     * 
     * @return true/false
     * @throws Exception
     */
    private boolean isRDDAtAnyLineEditPossible() throws Exception
    {
        // Without order-level date change permission no line is examined.
        if (!isOrderModificationAllowed("CHANGE_ORDER_DATE")) 
        {
            return false;
        }
        Element orderElem = getOutputDocument().getDocumentElement();
        ArrayList<Element> orderLineElements = (ArrayList<Element>) XMLUtilities.getElements(orderElem, "OrderLines/OrderLine");
        String deliveryMethod;
        for(int i=0 ;i< orderLineElements.size(); i++) {
            Element orderLineEl = orderLineElements.get(i);
            Element bundleParentLine = XMLUtilities.getElement(orderLineEl, "BundleParentLine");
            double orderdQty = SCXmlUtils.getDoubleAttribute(orderLineEl, "OrderedQty");
            deliveryMethod = orderLineEl.getAttribute("DeliveryMethod");
            if(YFCCommon.equals(deliveryMethod, "SHP") 
                    && orderdQty >0 && bundleParentLine == null) {
                if(isOrderLineModificationAllowed(orderLineEl, "REQ_SHIP_DATE")
                            && isOrderLineModificationAllowed(orderLineEl, "CHANGE_ORDER_DATE")) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * Checks whether the ship complete option can be changed on any shipping line.
     * 
     * @return true/false
     * @throws Exception
     */
    private boolean isShipCompleteAtAnyLineEditPossible() throws Exception
    {
        Element orderElem = getOutputDocument().getDocumentElement();
        ArrayList<Element> orderLineElements = (ArrayList<Element>) XMLUtilities.getElements(orderElem, "OrderLines/OrderLine");
        String deliveryMethod;
        for(int i=0 ;i< orderLineElements.size(); i++) {
            Element orderLineEl = orderLineElements.get(i);
            Element bundleParentLine = XMLUtilities.getElement(orderLineEl, "BundleParentLine");
            double orderdQty = SCXmlUtils.getDoubleAttribute(orderLineEl, "OrderedQty");
            deliveryMethod = orderLineEl.getAttribute("DeliveryMethod");
            if(YFCCommon.equals(deliveryMethod, "SHP") 
                    && orderdQty >0 && bundleParentLine == null) {
                if(isOrderLineModificationAllowed(orderLineEl, "OTHERS")
                            && isOrderLineModificationAllowed(orderLineEl, "CHANGE_ORDER_DATE")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *  Rule is isOrderModificationAllowed("REQ_SHIP_DATE") returns true &&
     *  isOrderLineModificationAllowedOnAllLines("CHANGE_ORDER_DATE") returns true
     * 
     * @return true/false
     * @throws Exception
     */
    private boolean isRDDAtHeaderEditPossible() throws Exception 
    {
        getOutputDocument().getDocumentElement();
        // Header-level edits need both the order-level permission and date change allowed on every
        // line.
        if (isOrderModificationAllowed("REQ_SHIP_DATE") && isOrderLineModificationAllowedOnAllLines("CHANGE_ORDER_DATE")) {
            return true;
        }
        return false;
    }


    /**
     *  Rule is isOrderModificationAllowed("CARRIER_SERVICE_CODE") returns true &&
     *  isOrderLineModificationAllowedOnAllLines("CHANGE_ORDER_DATE") returns true
     * 
     * @return true/false
     * @throws Exception
     */
    private boolean isCarrierServiceAtHeaderEditPossible() throws Exception 
    {
        getOutputDocument().getDocumentElement();
        if (isOrderModificationAllowed("CARRIER_SERVICE_CODE") && isOrderLineModificationAllowedOnAllLines("CHANGE_ORDER_DATE")) {
            return true;
        }
        return false;
    }
    
    /**
     *  Rule is isOrderModificationAllowed("OTHERS") returns true &&
     *  isOrderLineModificationAllowedOnAllLines("CHANGE_ORDER_DATE") returns true
     * 
     * @return true/false
     * @throws Exception
     */
    public boolean isOptimizationTypeEditPossible() throws Exception 
    {
        getOutputDocument().getDocumentElement();
        if (isOrderModificationAllowed("OTHERS") && isOrderLineModificationAllowedOnAllLines("CHANGE_ORDER_DATE")) {
            return true;
        }
        return false;
    }
	
}
