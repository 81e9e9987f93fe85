package com.obbenor.webchannel.profile;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.order.utilities.PaymentTypeHelper;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Helpers of the profile pages: which customers the user may see, the payment types to offer.
 */
public class ProfileUtility {

    private static final Logger log = Logger.getLogger(ProfileUtility.class);

    /** getCustomerList: one customer by CustomerID or CustomerKey, with its ParentCustomerKey. */
    private static final String CUSTOMER_PARENT_MASHUP = "getCustomerForHierarchyCheck";

    /**
     * @return "true" when the page is about a customer other than the user's own (a child customer), else "false"
     */
    public static String setCustomerAccess(String customerId, IWCContext ctx) {
        // A void customerId means the user's own customer and gives "false". The comparison is
        // case-sensitive.
        return String.valueOf(!YFCCommon.isVoid(customerId) && !customerId.equals(ctx.getCustomerId()));
    }

    /**
     * Whether the customer is the user's own or one below it, walking up its parent customers.
     */
    public static boolean isCustInCtxCustHierarchy(String customerId, IWCContext ctx) {
        // The first pass looks the customer up by CustomerID and later passes by the parent's
        // CustomerKey. OrganizationCode stays in every input.
        Map<String, String> values = new HashMap<String, String>();
        values.put("/Customer/@CustomerID", customerId);
        values.put("/Customer/@OrganizationCode", ctx.getCustomerMstrOrg());
        try {
            // The loop ends only when a customer is missing, matches the user's customer, has no
            // parent, or a call throws.
            while (true) {
                Element input = WCMashupHelper.getMashupInput(CUSTOMER_PARENT_MASHUP, values, ctx);
                Element list = (Element) WCMashupHelper.invokeMashup(CUSTOMER_PARENT_MASHUP, input, ctx.getSCUIContext());
                Element customer = SCXmlUtils.getChildElement(list, "Customer");
                if (customer == null) {
                    return false;
                }
                // The starting customer is checked too, so the user's own customer counts as being
                // in the hierarchy.
                if (customer.getAttribute("CustomerID").equals(ctx.getCustomerId())) {
                    return true;
                }
                String parentKey = customer.getAttribute("ParentCustomerKey");
                // getAttribute returns "" for an absent attribute, so a top-level customer ends
                // the walk with false.
                if (parentKey.length() == 0) {
                    return false;
                }
                // CustomerID is removed so the next input names the parent only by its key.
                values.remove("/Customer/@CustomerID");
                values.put("/Customer/@CustomerKey", parentKey);
            }
        } catch (Exception e) {
            // Any failure of the lookup is logged and reported as false rather than thrown.
            log.error("Cannot check the hierarchy of customer " + customerId, e);
            return false;
        }
    }

    /**
     * The storefront's payment types in charge order: under groupKey type to PaymentTypeGroup, under descKey
     * type to description.
     *
     * @param excludeStoredValueCards leave out gift cards and other stored value cards, which a profile cannot hold
     */
    public static Map<String, Map<String, String>> getPaymentTypes(IWCContext ctx, boolean excludeStoredValueCards,
            String groupKey, String descKey) {
        // LinkedHashMap keeps the types in the order the helper lists them, with stored value
        // cards after the others.
        Map<String, String> groups = new LinkedHashMap<String, String>();
        Map<String, String> descriptions = new LinkedHashMap<String, String>();
        try {
            PaymentTypeHelper helper = new PaymentTypeHelper(ctx);
            List<String> types = new ArrayList<String>(helper.getListOfNonStoredValueCardTypes());
            if (!excludeStoredValueCards) {
                types.addAll(helper.getListOfStoredValueCardTypes());
            }
            for (String type : types) {
                groups.put(type, helper.getPaymentTypeGroupForPaymentType(type));
                descriptions.put(type, helper.getDescriptionForPaymentType(type));
            }
        } catch (Exception e) {
            // On failure the maps come back partly filled or empty, never null, and both keys are
            // still set.
            log.error("Cannot read the payment types", e);
        }
        Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
        maps.put(groupKey, groups);
        // When descKey equals groupKey the descriptions replace the groups.
        maps.put(descKey, descriptions);
        return maps;
    }

    /**
     * The payment types less those of the CREDIT_CARD group.
     */
    public static Map<String, String> removeCreditCardTypesFromPaymentTypes(Map<String, String> paymentTypes,
            Map<String, String> paymentTypeGroups) {
        Map<String, String> kept = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : paymentTypes.entrySet()) {
            // A type missing from paymentTypeGroups has a null group, so it is kept.
            if (!"CREDIT_CARD".equals(paymentTypeGroups.get(e.getKey()))) {
                kept.put(e.getKey(), e.getValue());
            }
        }
        return kept;
    }

    /**
     * The suffix a new customer's organization code gets after "&lt;CustomerID&gt;_": the enterprise's code.
     */
    public static String getMaxLengthOrgSuffixForEnterprise(IWCContext ctx) {
        // The suffix is the storefront ID.
        return ctx.getStorefrontId();
    }
}
