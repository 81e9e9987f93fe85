package com.obbenor.webchannel.order.utilities;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The payment methods of one order (Order/PaymentMethods/PaymentMethod), sorted by the storefront's payment
 * types (PaymentTypeHelper): stored value cards apart, charge sequences, the amount left to authorize.
 */
public class PaymentMethodHelper {

    protected PaymentTypeHelper paymentTypeHelper;
    protected Element order;
    protected List<Element> paymentMethods;
    protected List<Element> storedValueCards = new ArrayList<Element>();
    protected List<Element> nonStoredValueCards = new ArrayList<Element>();
    protected double remainingAmountToAuth = 0;

    public PaymentMethodHelper(IWCContext ctx, Element order) throws Exception {
        this.paymentTypeHelper = new PaymentTypeHelper(ctx);
        this.order = order;
        this.paymentMethods = XMLUtilities.getElements(order, "PaymentMethods/PaymentMethod");
        // Each payment method goes into exactly one of the two lists, and both lists keep the
        // document's order.
        for (Element pm : paymentMethods) {
            if (paymentTypeHelper.isStoredValueCardType(pm.getAttribute("PaymentType"))) {
                storedValueCards.add(pm);
            } else {
                nonStoredValueCards.add(pm);
            }
        }
    }

    public List<Element> getListOfStoredValueCardElements() {
        return storedValueCards;
    }

    public List<Element> getListOfNonStoredValueCardElements() {
        return nonStoredValueCards;
    }

    public boolean isPresentCustomerAccountPGMethod() {
        for (Element pm : paymentMethods) {
            if ("CUSTOMER_ACCOUNT".equals(paymentTypeHelper.getPaymentTypeGroupForPaymentType(pm.getAttribute("PaymentType")))) {
                return true;
            }
        }
        return false;
    }

    /** 0 for a void value. */
    public double getDoubleValueFromString(String value) {
        // Text that is not a number makes Double.parseDouble throw a NumberFormatException.
        return YFCCommon.isVoid(value) ? 0 : Double.parseDouble(value);
    }

    /**
     * A customer account cannot be limited to less than it has been charged already.
     */
    public double getAdjustedMaxChargeLimitForCA(double maxChargeLimit, Element paymentMethod) {
        // For example, a limit of 50 with 80 already charged gives 80.
        return Math.max(maxChargeLimit, getDoubleValueFromString(paymentMethod.getAttribute("TotalCharged")));
    }

    /**
     * Renumbers the ChargeSequence of the payment methods 1..n in the charge order of their payment types
     * (their present sequence decides among methods of one type), in place on the order element.
     *
     * @return whether any ChargeSequence changed
     */
    public boolean fixUpChargeSequences() {
        final List<String> typeOrder = new ArrayList<String>();
        for (List<String> types : paymentTypeHelper.getSortedMapOfChargeSequenceToPaymentTypeList().values()) {
            typeOrder.addAll(types);
        }
        List<Element> sorted = new ArrayList<Element>(paymentMethods);
        Collections.sort(sorted, new Comparator<Element>() {
            public int compare(Element a, Element b) {
                // Methods are sorted first by where their type sits in the storefront's charge
                // order.
                int c = rank(a) - rank(b);
                // Within one type the current ChargeSequence decides, with a void value counting
                // as 0. Collections.sort is stable, so equal sequences keep the document's order.
                return c != 0 ? c : Double.compare(sequence(a), sequence(b));
            }

            private int rank(Element pm) {
                int i = typeOrder.indexOf(pm.getAttribute("PaymentType"));
                // A type the storefront does not list ranks after every listed type. With three
                // listed types it gets 3, after 0 to 2.
                return i < 0 ? typeOrder.size() : i;
            }
        });
        boolean changed = false;
        for (int i = 0; i < sorted.size(); i++) {
            String seq = String.valueOf(i + 1);
            // The attribute is rewritten only when its text differs, so "1.0" becomes "1" and
            // counts as a change.
            if (!seq.equals(sorted.get(i).getAttribute("ChargeSequence"))) {
                sorted.get(i).setAttribute("ChargeSequence", seq);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Walks the payment methods in charge sequence, each (unless suspended) covering up to its MaxChargeLimit (all
     * when it has none) of the order's GrandTotal; what none covers is the remaining amount to authorize.
     */
    public void processRemainingAmountToAuth() throws Exception {
        Element totals = XMLUtilities.getElement(order, "OverallTotals");
        // Without OverallTotals the walk starts from 0 and the result is 0.
        double remaining = totals == null ? 0 : getDoubleValueFromString(totals.getAttribute("GrandTotal"));
        List<Element> sorted = new ArrayList<Element>(paymentMethods);
        Collections.sort(sorted, new Comparator<Element>() {
            public int compare(Element a, Element b) {
                return Double.compare(sequence(a), sequence(b));
            }
        });
        for (Element pm : sorted) {
            if (!"Y".equals(pm.getAttribute("SuspendAnyMoreCharges"))) {
                double limit = getDoubleValueFromString(pm.getAttribute("MaxChargeLimit"));
                // A limit of 0, a negative limit or no limit takes all that is left, so later
                // methods cover nothing. For example, GrandTotal 100 with limits 30 and 50 leaves
                // 20, and a third method with no limit brings it to 0.
                remaining -= limit > 0 ? Math.min(limit, remaining) : remaining;
            }
        }
        // Only this method sets the field, so the getter returns 0 until it has run.
        remainingAmountToAuth = remaining;
    }

    public double getRemainingAmountToAuth() {
        return remainingAmountToAuth;
    }

    private double sequence(Element pm) {
        return getDoubleValueFromString(pm.getAttribute("ChargeSequence"));
    }
}
