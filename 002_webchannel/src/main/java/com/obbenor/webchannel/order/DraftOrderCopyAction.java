/*
 * Copies a draft order under a generated name. It reads the source order number, builds the name
 * from the CopyOfCartName text with the CopyOfPrefix text and that number, then runs the copy
 * mashup and flushes the cached cart in context. Any failure returns ERROR.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class DraftOrderCopyAction extends WCMashupAction {

  	protected List<String> orderHeaderKey = null;
    protected String orderName = "";
   
	protected  String MASHUP_GET_ORDER_NAME = "draftOrderCopyGetName";
    protected  String MASHUP_COPY_ORDER = "draftOrderCopy";
    
   
    protected final Logger log = Logger.getLogger(AddCouponAction.class);

  
    @Override
	public String execute() {
        try {
        	
        	Element orderOutput = prepareAndInvokeMashup(MASHUP_GET_ORDER_NAME);
    		String copyOrderID = orderOutput.getAttribute("OrderNo");

    		String copyText = getText("CopyOfPrefix");
    		String[] newCartName = new String[]{copyText,copyOrderID};
    		// The new name is stored before the copy mashup is prepared.
    		setOrderName( getText("CopyOfCartName", newCartName) );
    		
    		
        	orderOutput = prepareAndInvokeMashup(MASHUP_COPY_ORDER);        	        	
        	// Clears the cart cache so later reads don't use the cached cart.
        	CommerceContextHelper.flushCartInContextCache(getWCContext());
        	
        } catch (Exception ex) {
            log.error(ex);
            return ERROR;
        }

        return SUCCESS;
    }
    
    public List<String> getOrderHeaderKey() {
        return this.orderHeaderKey;
    }
    
    /**
     * Requires orderHeaderKey to be set with at least one entry; only the first key is returned.
     */
    public String getSingleOrderHeaderKey() {
    	return orderHeaderKey.get(0);
    }

    public void setOrderHeaderKey(List<String> value) {
        this.orderHeaderKey = value;
    }
    
    public void setOrderName(String value) {
        this.orderName = value;
    }

    public String getOrderName() {
        return orderName;
    }
}
