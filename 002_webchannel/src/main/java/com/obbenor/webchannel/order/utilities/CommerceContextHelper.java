package com.obbenor.webchannel.order.utilities;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.common.eprocurement.IProcurementContext;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.utilities.OrderHelper;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Keeps the cart in context: a CommerceContext in the session, loaded on first use and kept until it is
 * flushed or overridden.
 */
public class CommerceContextHelper {

    private static final Logger LOG = Logger.getLogger(CommerceContextHelper.class);

    /** The session attribute holding the cart in context. */
    public static final String CART_IN_CONTEXT_ATTR = "SWC_CART_IN_CONTEXT";
    /**
     * This marker is kept in the session for "no cart", so a user without one is not looked up on
     * every request. The getters turn it into null.
     */
    public static final String NO_CART = "_NONE_";
    /** getOrderList: the user's carts, the one changed last first. */
    private static final String CART_LOOKUP_MASHUP = "getCartInContextOrderList";
    /** getCompleteOrderDetails of one order. */
    private static final String CART_DETAILS_MASHUP = "getCartInContextDetails";

    /**
     * @return the OrderHeaderKey of the cart in context, null when there is none
     */
    public static String getCartInContextOrderHeaderKey(IWCContext ctx) {
        CommerceContext cart = getCommerceContext(ctx);
        String key = cart == null ? null : cart.getOrderHeaderKey();
        // NO_CART.equals(null) is false, so a missing cart stays null.
        return NO_CART.equals(key) ? null : key;
    }

    /**
     * @param create whether a new cart is made the cart in context when there is none
     */
    public static String getCartInContextOrderHeaderKey(IWCContext ctx, boolean create) throws Exception {
        String key = getCartInContextOrderHeaderKey(ctx);
        if (key == null && create) {
            Element order = DraftOrderCreationHelper.createNewDraftOrder(ctx, null);
            key = order.getAttribute("OrderHeaderKey");
            // a guest's cart is remembered in its cookie
            OrderHelper.createCookieOnCartCreation(ctx, order);
            // The new cart is kept, so later calls find it without creating another.
            overrideCartInContext(ctx, key);
        }
        return key;
    }

    /**
     * Makes the order the cart in context; "_NONE_" leaves the user without one.
     */
    public static void overrideCartInContext(IWCContext ctx, String orderHeaderKey) throws Exception {
        // This replaces the kept cart outright. The "_NONE_" key keeps the no-cart marker.
        keep(ctx, new CommerceContext(ctx, orderHeaderKey, "overrideCartInContext"));
    }

    /**
     * Drops the kept cart: the next use looks it up again.
     */
    public static void flushCartInContextCache(IWCContext ctx) {
        ctx.removeWCAttribute(CART_IN_CONTEXT_ATTR, WCAttributeScope.SESSION);
    }

    /**
     * Reloads the kept data (line count, subtotal, currency) of the cart in context.
     */
    public static void refreshCartInContextData(IWCContext ctx) throws Exception {
        CommerceContext cart = getCommerceContext(ctx);
        // The no-cart marker has no data to reload.
        if (cart != null && !NO_CART.equals(cart.getOrderHeaderKey())) {
            cart.refreshData(ctx);
            // The cart is set again after the refresh so the session holds the changed object.
            keep(ctx, cart);
        }
    }

    /**
     * This returns the details of any order. Nothing is kept in the session.
     */
    public static Element getDetailForOrderHeaderKey(IWCContext ctx, String orderHeaderKey) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        values.put("/Order/@OrderHeaderKey", orderHeaderKey);
        Element input = WCMashupHelper.getMashupInput(CART_DETAILS_MASHUP, values, ctx);
        return (Element) WCMashupHelper.invokeMashup(CART_DETAILS_MASHUP, input, ctx.getSCUIContext());
    }

    /**
     * Sets the cart of a procurement session: a new one to create an order, the buyer's earlier one to edit or
     * inspect it.
     */
    public static void processProcurementPunchIn(IWCContext ctx) throws Exception {
        IProcurementContext procurement = (IProcurementContext) ctx.getWCAttribute(
                IProcurementContext.PROCUREMENT_CONTEXT_ATTRIBUTE_KEY, WCAttributeScope.SESSION);
        // For edit or inspect, the key is the one the punch-out message named.
        String key = procurement.getOrderHeaderKey();
        if (procurement.getOperation() == IProcurementContext.PROCUREMENT_OPERATION_CREATE) {
            key = DraftOrderCreationHelper.createNewDraftOrder(ctx, null).getAttribute("OrderHeaderKey");
        }
        overrideCartInContext(ctx, key);
    }

    /**
     * The cart in context for the pages (the mini-cart link): key, currency, major line count, subtotal.
     */
    public CommerceContext getCartInContext(IWCContext ctx) {
        // This may return null when loading the cart failed.
        return getCommerceContext(ctx);
    }

    private static CommerceContext getCommerceContext(IWCContext ctx) {
        // The cart is kept per session, and only the first use loads it.
        CommerceContext cart = (CommerceContext) ctx.getWCAttribute(CART_IN_CONTEXT_ATTR, WCAttributeScope.SESSION);
        if (cart == null) {
            try {
                // If loading fails, the error is logged and null returned. Nothing is kept, so the
                // next call tries again.
                cart = new CommerceContext(ctx, findCart(ctx), "getCartInContext");
                keep(ctx, cart);
            } catch (Exception e) {
                LOG.error("Cannot load the cart in context", e);
            }
        }
        return cart;
    }

    // A user's cart in context is the cart changed last. A guest has only the cart its cookie names, which the
    // post-authentication provider puts in context.
    private static String findCart(IWCContext ctx) throws Exception {
        // No lookup is made without a contact ID. NO_CART is kept, so a guest stays without a cart
        // until it is overridden or flushed.
        if (YFCCommon.isVoid(ctx.getCustomerContactId())) {
            return NO_CART;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("/Order/@EnterpriseCode", ctx.getStorefrontId());
        values.put("/Order/@BillToID", ctx.getCustomerId());
        values.put("/Order/@CustomerContactID", ctx.getCustomerContactId());
        Element input = WCMashupHelper.getMashupInput(CART_LOOKUP_MASHUP, values, ctx);
        Element list = (Element) WCMashupHelper.invokeMashup(CART_LOOKUP_MASHUP, input, ctx.getSCUIContext());
        // The mashup lists the cart changed last first, so the first Order is taken. With no
        // Order, NO_CART is kept.
        Element order = SCXmlUtils.getChildElement(list, "Order");
        return order == null ? NO_CART : order.getAttribute("OrderHeaderKey");
    }

    private static void keep(IWCContext ctx, CommerceContext cart) {
        ctx.setWCAttribute(CART_IN_CONTEXT_ATTR, cart, WCAttributeScope.SESSION);
    }
}
