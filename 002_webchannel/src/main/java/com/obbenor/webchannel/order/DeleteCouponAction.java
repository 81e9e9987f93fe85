/*
 * Removes a coupon (promotion) from an order, then refreshes the cart in context. It first reads
 * the order lines with their awards. When any line or bundle award carries the coupon's promotion
 * ID, those awards are marked for removal and the edited order lines are sent with the delete
 * mashup; otherwise the delete mashup runs with its standard input. A blank coupon ID and one
 * known backend error code are stored as a session message under a per-instance key, and the
 * action still returns SUCCESS.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.compat.SCXmlUtils;
import com.obbenor.webchannel.core.WCAttributeScope;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.WCUtils;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Delete a coupon from the order
 * 
 */
public class DeleteCouponAction extends CartInContextRefreshingWCMashupAction {
    protected final Logger log = Logger.getLogger(DeleteCouponAction.class);
    public static final String MASHUP_DELETE_COUPON = "me_deleteCoupon";
    private static final String MASHUP_GET_ORDER_LINES_FOR_DELETE_COUPON = "me_getAwardInformationOnOrderLineForDeleteCoupon";
    private static final String REMOVE_ACTION = "REMOVE";
    /**
     * Paths in the delete mashup input that receive the order key and the coupon ID.
     */
    private static final String ORDER_HEADER_KEY_EXPR = "/Order/@OrderHeaderKey";
    private static final String PROMOTION_REMOVE_EXPR = "/Order/Promotions/Promotion/@PromotionId";
    protected String orderHeaderKey = "";
    protected String deleteCouponID = "";
    protected String currency = "";
    private SCXmlUtils scXmlUtils = SCXmlUtils.getInstance();

    /**
     * getCouponOperationErrorSessionKey appends the millisecond clock value to this prefix.
     */
    private static final String COUPON_OPERATION_ERROR_SESSION_KEY_PREFIX = "_temp_CouponOperationErrorSessionKey_";
    protected String couponOperationErrorSessionKey = null;

    @Override
    public String execute() {

        try {
            String errorString = null;
            // A blank coupon ID makes no backend call; only the session message is set below.
            if (YFCCommon.isVoid(getDeleteCouponID())) {
                errorString = getText("QACouponCodeisBlank");
            } else {

                boolean lineDistributeCouponPresent = false;
                Element orderDoc = prepareAndInvokeMashup(
                        MASHUP_GET_ORDER_LINES_FOR_DELETE_COUPON);

                Element orderLines = null;
                if (orderDoc != null) {
                    orderLines = scXmlUtils.getChildElement(orderDoc, "OrderLines");

                    List<Element> orderLineElements = scXmlUtils.getElements(orderLines, "OrderLine");
                    for (Element orderLine : orderLineElements) {
                        // Awards on the line itself that match the coupon are flagged with Action
                        // REMOVE inside the fetched document.
                        List eleAward = scXmlUtils.getElementsByAttribute(orderLine, "Awards/Award", "PromotionId", deleteCouponID);	
                        for (Object obj : eleAward) {
                            Element element = (Element) obj;
                            element.setAttribute("Action", REMOVE_ACTION);
                        }

                        // Bundle awards are flagged the same way, in the same fetched document.
                        List eleBundleAward = scXmlUtils.getElementsByAttribute(orderLine, "BundleOrderLineChargesAndAwards/Awards/Award", "PromotionId", deleteCouponID);	
                        if (eleBundleAward != null) {
                            for (Object obj : eleBundleAward) {
                                Element element = (Element) obj;
                                element.setAttribute("Action", REMOVE_ACTION);
                            }
                        }
                        // One matching award on any line is enough to send the edited lines.
                        if (eleAward.size() > 0 || (eleBundleAward != null && eleBundleAward.size() > 0)) {
                            lineDistributeCouponPresent = true;
                        }
                    }
                }
                Element deleteCouponOutput = null;
                if (lineDistributeCouponPresent) {
                    Map<String, String> valueMapinput = new HashMap<String, String>();
                    // The input is built by hand rather than through prepareAndInvokeMashup so
                    // that the edited OrderLines can be imported into it before the call.
                    valueMapinput.put(ORDER_HEADER_KEY_EXPR, getOrderHeaderKey());
                    valueMapinput.put(PROMOTION_REMOVE_EXPR, getDeleteCouponID());

                    Element input = WCMashupHelper.getMashupInput(MASHUP_DELETE_COUPON,
                            valueMapinput, getWCContext());
                    // Carries the REMOVE actions set above into the request.
                    scXmlUtils.importElement(input, orderLines);

                    deleteCouponOutput = (Element) WCMashupHelper.invokeMashup(
                            MASHUP_DELETE_COUPON, input, getWCContext().getSCUIContext());
                } else {
                    deleteCouponOutput = prepareAndInvokeMashup(MASHUP_DELETE_COUPON);
                }

                // An empty result counts as failure and skips the cart refresh.
                if (YFCCommon.isVoid(deleteCouponOutput)) {
                    return (ERROR);
                }
                this.refreshCartInContext(this.getOrderHeaderKey());
            }

            if (!YFCCommon.isVoid(errorString)) {
                getWCContext().setWCAttribute(getCouponOperationErrorSessionKey(), errorString,
                        WCAttributeScope.SESSION);
            }
            return (SUCCESS);
        } catch (Exception ex) {

            String errorCode = null;
            if (ex instanceof APIManager.XMLExceptionWrapper) {
                errorCode = WCUtils.getErrorCodeFromErrorXML(((APIManager.XMLExceptionWrapper) ex)
                        .getXML().getDOMNode());
            }

            // This one error code is shown to the user as QACouponCannotBeDeleted with the coupon
            // ID and treated as success; any other exception is logged and returns ERROR.
            if (YFCCommon.equals(errorCode, "OMP77_10004")) {

                List errorStringArgs = new ArrayList();
                errorStringArgs.add(getDeleteCouponID());
                String errorString = getText("QACouponCannotBeDeleted", errorStringArgs);

                getWCContext().setWCAttribute(getCouponOperationErrorSessionKey(), errorString,
                        WCAttributeScope.SESSION);

                return (SUCCESS);
            }

            log.error(ex);
            return (ERROR);
        }
    }

    public String getOrderHeaderKey() {
        return this.orderHeaderKey;
    }

    @Override
    public void setOrderHeaderKey(String orderHeaderKey) {
        this.orderHeaderKey = orderHeaderKey;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCouponOperationErrorSessionKey() {
        // The key is made on first use and then kept for the life of this action instance, so
        // later calls return the same prefix-plus-clock string.
        if (null == couponOperationErrorSessionKey) {
            couponOperationErrorSessionKey = COUPON_OPERATION_ERROR_SESSION_KEY_PREFIX
                    + System.currentTimeMillis();
        }

        return couponOperationErrorSessionKey;
    }

    public String getDeleteCouponID() {
        return deleteCouponID;
    }

    public void setDeleteCouponID(String deleteCouponID) {
        this.deleteCouponID = deleteCouponID;
    }
}
