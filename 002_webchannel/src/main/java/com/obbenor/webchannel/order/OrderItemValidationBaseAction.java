package com.obbenor.webchannel.order;

import com.obbenor.webchannel.utilities.XMLUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * Base of the actions that put an item on the cart: checks the item against the getCompleteItemList answer.
 */
public class OrderItemValidationBaseAction extends CartInContextRefreshingWCMashupAction {

    /**
     * The item of the answer with the product's ID (the case aside); invalid, with the UnknownItemError text
     * (and the default quantity 1, so that text stays the error), when there is none.
     */
    protected ItemValidationResult processGetCompleteItemListResult(String productID, Element getCompleteItemListOutput)
            throws XPathExpressionException {
        // "//Item" searches the whole answer at any depth, and the first matching item wins.
        for (Element item : XMLUtilities.getElements(getCompleteItemListOutput, "//Item")) {
            // IDs match regardless of case: "abc" finds "ABC". The result carries the catalog's
            // spelling of the ID.
            if (item.getAttribute("ItemID").equalsIgnoreCase(productID)) {
                // Without PrimaryInformation, the product class and minimum quantity are empty.
                Element info = XMLUtilities.getElement(item, "PrimaryInformation");
                return new ItemValidationResult(true, item.getAttribute("ItemID"), item.getAttribute("UnitOfMeasure"),
                        info == null ? "" : info.getAttribute("DefaultProductClass"),
                        info == null ? "" : info.getAttribute("MinOrderQuantity"), null);
            }
        }
        // UnknownItemError takes the product ID as its one argument.
        List<String> args = new ArrayList<String>();
        args.add(productID);
        // An invalid result keeps the user's ID as typed, with no UOM and no product class.
        return new ItemValidationResult(false, productID, null, null, "1", getText("UnknownItemError", args));
    }

    /**
     * What the check found out about one item.
     */
    public static class ItemValidationResult {
        private final boolean valid;
        private final String itemID;
        private final String uom;
        private final String defaultProductClass;
        private final String minOrderQuantity;
        private final String message;

        public ItemValidationResult(boolean valid, String itemID, String uom, String defaultProductClass,
                String minOrderQuantity, String message) {
            this.valid = valid;
            this.itemID = itemID;
            this.uom = uom;
            this.defaultProductClass = defaultProductClass;
            this.minOrderQuantity = minOrderQuantity;
            this.message = message;
        }

        public boolean isValid() {
            return valid;
        }

        public String getItemID() {
            return itemID;
        }

        public String getUOM() {
            return uom;
        }

        public String getDefaultProductClass() {
            return defaultProductClass;
        }

        public String getMinOrderQuantity() {
            return minOrderQuantity;
        }

        /** The error text when the item is not valid. */
        public String getMessage() {
            return message;
        }
    }
}
