package com.obbenor.webchannel.order;

import com.obbenor.webchannel.utilities.WCMashupHelper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Base of the checkout actions that can keep an address of the order in the customer's address book.
 */
public class OrderAddressSaveAction extends OrderSaveBaseAction {

    /** manageCustomer: Customer/CustomerAdditionalAddressList/CustomerAdditionalAddress/PersonInfo, from the binding. */
    private static final String SAVE_ADDRESS_MASHUP = "saveOrderAddressToAddressBook";

    /** The flag (IsBillTo, IsShipTo, IsSoldTo) set to Y on the address saved. */
    protected String saveToAddressType = null;

    /**
     * Values (input XPath to value) set over those of the binding file; null for none.
     */
    protected Map<String, String> prepareParameterMap() {
        // Subclasses override this. saveToAddressBook calls it twice, so it must give the same
        // values each time.
        return null;
    }

    /**
     * Adds the address the binding names, of the type saveToAddressType, to the customer's address book.
     */
    protected Element saveToAddressBook() throws Exception {
        Element input = WCMashupHelper.getMashupInput(SAVE_ADDRESS_MASHUP, getWCContext());
        Map<String, String> values = new HashMap<String, String>();
        Map<String, String> bound = evaluateBindingsForMashup(SAVE_ADDRESS_MASHUP, input);
        // Binding values go in first, then the subclass's values over them, then the type flag, so
        // the flag always wins.
        if (bound != null) {
            values.putAll(bound);
        }
        if (prepareParameterMap() != null) {
            values.putAll(prepareParameterMap());
        }
        // saveToAddressType must be set before the call, else the attribute name ends in "@null".
        values.put("/Customer/CustomerAdditionalAddressList/CustomerAdditionalAddress/@" + saveToAddressType, "Y");
        populateMashupInput(SAVE_ADDRESS_MASHUP, values, input);
        return invokeMashup(SAVE_ADDRESS_MASHUP, input);
    }
}
