/*
 * Fetches order details using a fixed mashup id and exposes the root element of the result as the
 * order line details element for the page. Mismatch exceptions map to their own result strings,
 * and any other failure is logged, stored in the context and returns "error".
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.utilities.WCUtils;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class GetOrderLineShippingAddressAction extends OrderLineGetBaseAction {
    
    /**
     * The single mashup id that getOrderDetailsMashupName always returns.
     */
    public static final String ORDER_LINE_SHIPPING_ADDRESS_MASHUP_NAME = "me_orderLineShippingAddress";
    
    protected Element m_orderLineDetailsElem = null;
    private String orderLineKey = "";

    private static final Logger LOG = Logger
            .getLogger(GetOrderLineShippingAddressAction.class);

    @Override
    public String execute() {
        try {
            getCompleteOrderDetailsDoc();
            // The root is stored without a null check, so any run that throws nothing returns
            // "success".
            m_orderLineDetailsElem = this.getOutputDocument().getDocumentElement();

            return "success";
        }
        catch (DraftOrderFlagMismatchException dofme)
        {
        	handleValidityCheckExceptions(dofme, LOG);
        	return "DraftOrderFlagMismatchError";
        }
        catch (AuthorizedClientMismatchException acme)
        {
        	handleValidityCheckExceptions(acme, LOG);
        	return "AuthorizedClientMismatchError";
        }
        catch (Exception e) {

            LOG.error("Error in fetching Line level shipping address: ", e);
            WCUtils.setErrorInContext(getWCContext(), e);
            return "error";
        }
    }
    
    
    /**
     * Returns the fixed id regardless of which mashup ids are configured for the action.
     */
    protected String getOrderDetailsMashupName() {
        return ORDER_LINE_SHIPPING_ADDRESS_MASHUP_NAME;
    }
    
    public String getOrderLineKey() {
        return this.orderLineKey;
    }

    public void setOrderLineKey(String orderLineKey) {
        this.orderLineKey = orderLineKey;
    }
    
    /**
     * @return the orderLineDetailsElem
     */
    public Element getOrderLineDetailsElem() {
        return m_orderLineDetailsElem;
    }


    /**
     * @param lineDetailsElem the orderLineDetailsElem to set
     */
    public void setOrderLineDetailsElem(Element lineDetailsElem) {
        this.m_orderLineDetailsElem = lineDetailsElem;
    }
}
