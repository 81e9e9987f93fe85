/*
 * Resets pending changes on an order by invoking the ResetPendingOrder mashup, then copies
 * OrderHeaderKey from the mashup output into the orderHeaderKey property. Failures are logged and
 * the action still returns SUCCESS.
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ResetPendingOrderAction extends WCMashupAction {

    private static final Logger log = Logger.getLogger(ResetPendingOrderAction.class);
    private static final String RESET_PENDING_ORDER = "ResetPendingOrder";
    private String orderHeaderKey = "";
    
    public String getOrderHeaderKey() {
        return orderHeaderKey;
    }
    public void setOrderHeaderKey(final String orderHeaderKey) {
        this.orderHeaderKey = orderHeaderKey;
    }

    @Override
    public String execute(){
        String result = SUCCESS;
        try {
            final Element elementOrderOutput = prepareAndInvokeMashup(RESET_PENDING_ORDER);
            // A null output leaves orderHeaderKey at the value it held before execute, empty by
            // default.
            if(null!= elementOrderOutput){
                final SCXmlUtils xmlUtil =  SCXmlUtils.getInstance();
                setOrderHeaderKey(xmlUtil.getAttribute(elementOrderOutput, "OrderHeaderKey"));
            }
        } catch (final Exception e) {
            // Only the exception's string form is logged, and result stays SUCCESS.
            log.error("Error while resetting pending order change" + e);
        }


        return result;
    }
}
