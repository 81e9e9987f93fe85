/*
 * Backs the mini-cart link. When forceRefresh is set, it refreshes the cart data held in the
 * context before rendering. A refresh failure is logged, and the action still returns "success".
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCAction;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;

import org.apache.log4j.Logger;

/**
 * Constructs the mini-cart link content for UI display.
 * 
 */
public class MiniCartLinkDisplayAction extends WCAction {

    protected boolean forceRefresh = false;
    /**
     * The instance is exposed to the view through its getter; the refresh itself uses the static
     * helper method.
     */
    protected CommerceContextHelper commerceContextHelper = new CommerceContextHelper();
    private static final Logger LOG = Logger.getLogger(MiniCartLinkDisplayAction.class);

    public String execute() {
        try {
            if (forceRefresh) {
                CommerceContextHelper.refreshCartInContextData(getWCContext());
            } 
        } catch (Exception e) {
            LOG.error("Error obtaining mini-cart for link", e);
        }
        return "success";
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
    
    public boolean getForceRefresh() {
        return this.forceRefresh;
    }
    
    public CommerceContextHelper getCommerceContextHelper() {
        return this.commerceContextHelper;
    }


}
