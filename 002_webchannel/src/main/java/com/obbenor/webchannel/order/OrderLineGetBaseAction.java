/*
 * Points the inherited draft-flag and authorized-client validation at the Order child of a
 * document whose root element is an order line.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.utilities.XMLUtilities;

import org.w3c.dom.Element;

public abstract class OrderLineGetBaseAction extends OrderGetBaseAction {

    @Override
    protected Element getOrderElementFromOutputDocument() throws Exception{
        Element orderLineElement = getOutputDocument().getDocumentElement();
        //get the order element
        Element orderElement = XMLUtilities.getElement(orderLineElement, "Order");
        return orderElement;
    }
}
