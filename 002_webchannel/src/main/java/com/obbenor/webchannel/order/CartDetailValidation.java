/*
 * Checks cart form input for several cart actions and adds localized errors, keyed by form field,
 * to the JSON validation result. The request's action name picks the checks that run. Saving the
 * cart checks the ZIP code for pickup lines whose store can change. Saving or modifying lines
 * checks each line quantity against its bounds. Deleting lines or adding an alternative item
 * requires a selection. Every message is resolved from the order resource package through the two
 * getLocalizedErrorMessage overloads.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.validators.AbstractWCFormFieldValidation;
import com.obbenor.webchannel.core.validators.ValidationEntry;
import com.obbenor.webchannel.core.validators.ValidationInfo;
import com.obbenor.webchannel.core.validators.WCValidationUtils;
import com.obbenor.webchannel.utilities.YfsUtils;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCI18NUtils;

import java.util.Map;

import org.apache.log4j.Logger;

public class CartDetailValidation extends AbstractWCFormFieldValidation {

    public static final String   SAVE_CART_DETAILS_ACTION        = "saveCartDetails";
    public static final String   UPDATE_LINE_ITEM_ACTION         = "draftOrderModifyLineItems";
    public static final String   DRAFT_ORDER_DELETE_LINE_ITEMS   = "draftOrderDeleteLineItems";
    public static final String   ADD_ALTERNATIVE_ITEM_TO_CART    = "addAlternativeItemToCart";
    public static final String   CAN_CHANGE_STORE_TRUE           = "true";
    /**
     * Resource bundle name that both message overloads resolve their keys against.
     */
    protected static final String ORDER_RESOURCE_PACKAGE = "com.obbenor.webchannel.order.package";

    private static final Logger   LOG                            = Logger.getLogger(CartDetailValidation.class);

    @Override
    public void validate(Map parameters, ValidationInfo jsonData, IWCContext wcContext) {
        String actionName = WCValidationUtils.getParameterValue("#action.name", parameters);
        if (SAVE_CART_DETAILS_ACTION.equals(actionName)) {
            // selectedDeliveryMethods and canChangeStore are read as parallel arrays: index i of
            // each describes the same line, so canChangeStore must be at least as long.
            String[] selectedDeliveryMethods = (String[]) parameters.get("selectedDeliveryMethods");
            String[] canChangeStore = (String[]) parameters.get("canChangeStore");
            String zipCode = WCValidationUtils.getParameterValue("zipCode", parameters);
            //check Zip validation for ISPU orders
            if (zipCode != null && zipCode.trim().length() == 0 && selectedDeliveryMethods != null) {

                for (int i = 0; i < selectedDeliveryMethods.length; i++) {
                    if ("PICK".equals(selectedDeliveryMethods[i]) && CAN_CHANGE_STORE_TRUE.equals(canChangeStore[i])) {
                        jsonData.add(new ValidationEntry("zipCode", getLocalizedErrorMessage("ZipCodeRequiredForISPU", wcContext)));
                        // One error is enough for the field, so the loop stops at the first pickup
                        // line whose store can change.
                        break;
                    }
                }
            }
        }

        if(SAVE_CART_DETAILS_ACTION.equals(actionName) || UPDATE_LINE_ITEM_ACTION.equals(actionName)){
            // The three quantity arrays run in parallel, one entry per order line, and must be
            // present for these actions, since their lengths and entries are read without null
            // checks.
            String[] orderLineQuantities = (String[]) parameters.get("orderLineQuantities");
            String[] minLineQuantity = (String[]) parameters.get("minLineQuantity");
            String[] maxLineQuantity = (String[]) parameters.get("maxLineQuantity");
            // errors keeps one slot per line so messages line up with rows; lines that pass leave
            // their slot null.
            String[] errors = new String[orderLineQuantities.length];
            boolean hasErrors = false;
            for(int i = 0; i < orderLineQuantities.length; i++){
                double quantity = 0.0;
                try  {
                    quantity = YFCI18NUtils.getDeFormattedDouble(YfsUtils.getYFCLocale(wcContext), orderLineQuantities[i]);
                } catch(Exception e){
                    LOG.info("Unable to parse orderLineQuantity of " + orderLineQuantities[i]);
                    // A quantity that can't be parsed in the user's locale is only logged and gets
                    // no error message.
                    continue;
                }
                // min must be a numeric string; for quantity 3 and min "5" the line gets
                // QuantityCannotBeReduced with 5 as its argument.
                double min = Double.parseDouble(minLineQuantity[i]);
                if(quantity < min){
                    Object[] params = new Object[1];
                    params[0] = minLineQuantity[i];
                    errors[i] = this.getLocalizedErrorMessage("QuantityCannotBeReduced", params, wcContext);
                    hasErrors = true;
                    // A line below its minimum skips the maximum check, so each line holds at most
                    // one message.
                    continue;
                }
                String maxString = maxLineQuantity[i];
                // An empty max string means the line has no upper limit; with max "10" a quantity
                // of 12 yields QuantityCannotBeIncreased.
                if(!"".equals(maxString)){
                    double max = Double.parseDouble(maxString);
                    if(quantity > max){
                        Object[] params = new Object[1];
                        params[0] = maxString;
                        errors[i] = this.getLocalizedErrorMessage("QuantityCannotBeIncreased", params, wcContext);
                        hasErrors = true;
                    }
                }
            }
            // The array entry is added only if at least one line failed.
            if(hasErrors){
                jsonData.add(new ValidationEntry("orderLineQuantities", errors));
            }

        }
        if (DRAFT_ORDER_DELETE_LINE_ITEMS.equals(actionName)) {
    	    String checkBoxParams = WCValidationUtils.getParameterValue("selectedLineItem", parameters);
            // No value for selectedLineItem means no line was ticked for removal.
            if (YFCCommon.isVoid(checkBoxParams)) {
                jsonData.add(new ValidationEntry("removeItem", getLocalizedErrorMessage("noItemsToRemoveError", wcContext)));
            }
        }
        if (ADD_ALTERNATIVE_ITEM_TO_CART.equals(actionName)) {
    	    String checkBoxParams = WCValidationUtils.getParameterValue("alternativeItemIDUOM", parameters);
            if (YFCCommon.isVoid(checkBoxParams)) {
                jsonData.add(new ValidationEntry("addAlternativeButton", getLocalizedErrorMessage("PleaseSelectItemToAdd", wcContext)));
            }
        }
    }

     @Override
     public String getLocalizedErrorMessage(String errorMessage, IWCContext wcContext) {
            return getLocalizedErrorMessage(errorMessage, ORDER_RESOURCE_PACKAGE, wcContext);
         }
        
    /**
     * Variant for messages with placeholder arguments, such as the quantity bounds above.
     */
    public String getLocalizedErrorMessage(String errorMessage, Object[] parameters, IWCContext wcContext) {
        return WCValidationUtils.localizedError(errorMessage, parameters, ORDER_RESOURCE_PACKAGE, wcContext);
    }
}
