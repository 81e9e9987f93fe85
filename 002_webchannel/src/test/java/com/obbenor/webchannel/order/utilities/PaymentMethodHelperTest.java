/*
 * Checks PaymentMethodHelper on order elements built in memory with a grand total of 100.00. One
 * test renumbers charge sequences by payment type. The other computes the amount the limited
 * payments leave unauthorized.
 */
package com.obbenor.webchannel.order.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.TestContexts;
import com.obbenor.webchannel.core.IWCContext;

import org.junit.Test;
import org.w3c.dom.Element;

public class PaymentMethodHelperTest {

    /**
     * A buyer context on a fresh session, created anew for each test instance.
     */
    private final IWCContext ctx = TestContexts.buyer(TestContexts.session());

    /**
     * Wraps the given PaymentMethod elements in an Order whose GrandTotal is 100.00.
     */
    private static Element order(String paymentMethods) {
        return SCXmlUtils.createFromString("<Order><OverallTotals GrandTotal='100.00'/><PaymentMethods>" + paymentMethods
                + "</PaymentMethods></Order>").getDocumentElement();
    }

    @Test
    public void chargeSequencesFollowThePaymentTypesChargeOrder() throws Exception {
        // the storefront charges gift cards, then customer accounts, then credit cards
        Element order = order("<PaymentMethod PaymentKey='CC' PaymentType='CREDIT_CARD' ChargeSequence='1'/>"
                + "<PaymentMethod PaymentKey='GC2' PaymentType='GIFT_CARD' ChargeSequence='5'/>"
                + "<PaymentMethod PaymentKey='CA' PaymentType='CUSTOMER_ACCOUNT' ChargeSequence='3'/>"
                + "<PaymentMethod PaymentKey='GC1' PaymentType='GIFT_CARD' ChargeSequence='2'/>");
        PaymentMethodHelper helper = new PaymentMethodHelper(ctx, order);
        // The two GIFT_CARD methods are the stored value cards.
        assertEquals(2, helper.getListOfStoredValueCardElements().size());

        // Returns true because the sequences change.
        assertTrue(helper.fixUpChargeSequences());
        // Traced: GC1 (was 2) becomes 1 and GC2 (was 5) becomes 2, keeping their old relative
        // order; CA becomes 3 and CC becomes 4.
        String[] expected = {"CC:4", "GC2:2", "CA:3", "GC1:1"};
        for (int i = 0; i < expected.length; i++) {
            Element pm = SCXmlUtils.getElements(order, "PaymentMethods/PaymentMethod").get(i);
            assertEquals(expected[i], pm.getAttribute("PaymentKey") + ":" + pm.getAttribute("ChargeSequence"));
        }
        // A second pass over the renumbered order finds nothing to change and returns false.
        assertFalse(new PaymentMethodHelper(ctx, order).fixUpChargeSequences());
    }

    @Test
    public void whatTheLimitedPaymentsDoNotCoverRemainsToAuthorize() throws Exception {
        // Expected remainder: 100.00 - 30 - 50 = 20. The credit card, with
        // SuspendAnyMoreCharges='Y', covers none of it.
        PaymentMethodHelper helper = new PaymentMethodHelper(ctx, order(
                "<PaymentMethod PaymentType='GIFT_CARD' ChargeSequence='1' MaxChargeLimit='30'/>"
                + "<PaymentMethod PaymentType='CUSTOMER_ACCOUNT' ChargeSequence='2' MaxChargeLimit='50'/>"
                + "<PaymentMethod PaymentType='CREDIT_CARD' ChargeSequence='3' SuspendAnyMoreCharges='Y'/>"));
        helper.processRemainingAmountToAuth();
        assertEquals(20.0, helper.getRemainingAmountToAuth(), 0.001);
    }
}
