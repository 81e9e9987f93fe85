/*
 * Loads the full order details, exposes the returned document root as the order element, processes
 * its lines and payment methods, and chooses the forward result. Non-draft orders viewed by a user
 * authorized for authenticated ordering go to confirmedOrder, and other successful loads return
 * SUCCESS. The two validity-check exceptions and any other failure each map to their own result
 * name.
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.wcaas.ResourceAccessAuthorizer;
import com.obbenor.webchannel.order.utilities.PaymentMethodHelper;
import com.obbenor.webchannel.utilities.WCUtils;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OrderDownloadAction extends OrderLineProcessingBaseAction {

	private static final Logger log = Logger
			.getLogger(OrderDetailAction.class);

	/**
	 * The id begins with the me_ prefix that the mashup-id fix-up in OrderBaseAction checks before
	 * adding the draft suffix.
	 */
	private static final String ORDER_DOWNLOAD_MASHUP_ID = "me_OrderDownload";


	public static final String RESULT_CONFIRMED_ORDER = "confirmedOrder";


	private Element elementOrder = null;	


	/**
	 * Rebuilt from the order element on each execute run that gets an output document.
	 */
	protected PaymentMethodHelper paymentMethodHelper = null;



	public PaymentMethodHelper getPaymentMethodHelper() {
		return paymentMethodHelper;
	}

	public void setPaymentMethodHelper(PaymentMethodHelper paymentMethodHelper) {
		this.paymentMethodHelper = paymentMethodHelper;
	}

	/**
	 * Retrieves the order details, processes the order lines and payment methods,
	 * and returns a String representing the next action to forward to.
	 */
	@Override
	public String execute() {
		String result = SUCCESS;
		try {
			getCompleteOrderDetailsDoc();
			
			Document outputDoc = getOutputDocument();
			// With no output document the action still returns SUCCESS and leaves the order
			// element unset.
			if(outputDoc != null) {
				Element outputDocElement = outputDoc.getDocumentElement();
				setElementOrder(outputDocElement);
			
				SCXmlUtils.getInstance();
	            // A MaxOrderStatus of 9000, the same value as ORDER_CANCEL_STATUS, switches on
	            // cancelled lines ahead of processOrderLines.
	            if(SCXmlUtils.getAttribute(elementOrder, "MaxOrderStatus").equals("9000"))
	            	setIncludeCancelledLines(true);
			processOrderLines();
			
			 //process payment method details
	        paymentMethodHelper = new PaymentMethodHelper(getWCContext(), outputDocElement);
		
			String hasPendingChanges = outputDocElement.getAttribute(OrderConstants.CONTAIN_PENDING_CHANGES);			
			// The remaining amount to authorize is processed only when HasPendingChanges is
			// exactly Y.
			if (OrderConstants.YES_VALUE_FLAG_SYMBOL.equals(hasPendingChanges)) {
				paymentMethodHelper.processRemainingAmountToAuth();
			}
	        
			String draftOrderFlagStr = outputDocElement.getAttribute(
							OrderConstants.DRAFT_ORDER_FLAG);
			// A missing DraftOrderFlag reads as an empty string from DOM getAttribute, so it
			// counts as non-draft here, just like N.
			if (!OrderConstants.YES_VALUE_FLAG_SYMBOL.equals(draftOrderFlagStr)) {
			    boolean authenticated = ResourceAccessAuthorizer.getInstance().isAuthorized(
			    		OrderConstants.RESOURCE_ID_FOR_AUTHENTICATED_ORDERING, getWCContext());
			    if (authenticated) {
			    	result = RESULT_CONFIRMED_ORDER;
			    }
			}
			}
			
			
			
		} catch (DraftOrderFlagMismatchException dofme) {
	        handleValidityCheckExceptions(dofme, log);
	        result = "DraftOrderFlagMismatchError";
		} catch (AuthorizedClientMismatchException acme) {
	        handleValidityCheckExceptions(acme, log);
	        result = "AuthorizedClientMismatchError";
		} catch (Exception e) {
			log.error("Error in order download.", e);
			WCUtils.setErrorInContext(getWCContext(), e);
			result = ERROR;
		}

		return result;
	}

	public Element getElementOrder() {
		return elementOrder;
	}

	public void setElementOrder(Element elementOrder) {
		this.elementOrder = elementOrder;
	}

	@Override
	protected String getOrderDetailsMashupName() {
		return ORDER_DOWNLOAD_MASHUP_ID;
	}



}
