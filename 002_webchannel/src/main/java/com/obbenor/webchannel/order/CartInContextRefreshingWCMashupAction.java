/*
 * Extends the order save action so that, once the base execute has run, the cart cached in the
 * commerce context is refreshed if the order just changed is that cart. The key compared is
 * whatever setOrderHeaderKey stored; it starts as an empty string.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.order.utilities.CommerceContextHelper;

/**
 * Subclass this class to create Cart in Context aware WCMashupActions.
 * Update cart in context data for a given OrderHeaderKey during execute() call;
 * 
 * @see com.obbenor.webchannel.order.utilities.CommerceContextHelper#refreshCartInContextData
 */
public class CartInContextRefreshingWCMashupAction extends OrderSaveBaseAction {

    protected String cicRefreshingMashupOrderHeaderKey = "";

    @Override
    public String execute() {
        String returnValue = ERROR;
        try {
            returnValue = super.execute();
            this.refreshCartInContext(cicRefreshingMashupOrderHeaderKey);
            return returnValue;
        } catch (Exception e) {
            LOG.error(e);
            return (ERROR);
        }
    }

    protected void refreshCartInContext(final String orderHeaderKeyOfCartBeingChanged) throws Exception {
        if (orderHeaderKeyOfCartBeingChanged != null
            && orderHeaderKeyOfCartBeingChanged.equals(CommerceContextHelper.getCartInContextOrderHeaderKey(getWCContext()))) {
            CommerceContextHelper.refreshCartInContextData(getWCContext());
        }
    }

    public void setOrderHeaderKey(String orderHeaderKey) {
        cicRefreshingMashupOrderHeaderKey = orderHeaderKey;
    }
}
