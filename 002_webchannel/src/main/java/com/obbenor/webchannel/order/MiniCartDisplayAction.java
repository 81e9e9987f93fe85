/*
 * Builds the mini-cart line list from the cart held in the commerce context. If the context has an
 * order header key, the mini-cart order details mashup runs, and major lines (those with no
 * BundleParentLine element below them and not cancelled) are kept up to maxElements, with hasMore
 * set when another one exists. execute always returns "success"; failures only print a stack trace
 * and leave the list empty or partial. setMiniCartListMaxElements has to run before execute for
 * its limit to apply.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.utilities.OrderHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.util.ArrayList;

import javax.xml.xpath.XPathConstants;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MiniCartDisplayAction extends WCMashupAction {

	private static final Logger log = Logger.getLogger(MiniCartDisplayAction.class);
	private static final String ORDERDETAILS_MASHUP_ID = "orderDetailsForMiniCart";
	protected String orderHeaderKey;
	protected Element outputDocument = null;
    protected ArrayList<Element> majorLineElements = new ArrayList<Element>();
    /**
     * No limit by default; it is replaced only by a value that parses as a whole number.
     */
    protected int maxElements = Integer.MAX_VALUE;
    protected String miniCartListMaxElements = null;
    protected boolean minimalMiniCart = false;
    protected String minimalMiniCartMessage = null;
    protected boolean hasMore = false;

	@Override
	public String execute() {

		try {
			log.info("inside MiniCartDisplayAction");
			getOrderDetails();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "success";
	}

	private void getOrderDetails() {
		log.info("inside getOrderDetails");
		orderHeaderKey = CommerceContextHelper
				.getCartInContextOrderHeaderKey(getWCContext());

		// With no cart key, no mashup runs and the line list stays empty.
		if (orderHeaderKey != null && !"".equals(orderHeaderKey)) {
			log.info("orderHeaderKey-->" + orderHeaderKey);
			try {
				outputDocument = prepareAndInvokeMashup(ORDERDETAILS_MASHUP_ID);
				NodeList orderLines = (NodeList) XMLUtilities.evaluate("//Order/OrderLines/OrderLine",
						outputDocument, XPathConstants.NODESET);
				
				for (int i = 0, length = orderLines.getLength(); i < length; i++) {
					Element currNode = (Element) orderLines.item(i);
					String lineKey = currNode.getAttribute("OrderLineKey");
					log.info("linekey-->" + lineKey);
					// getElementsByTagName searches all descendants, so a BundleParentLine nested
					// at any depth marks the line as a component.
					NodeList bundleParentLines = currNode.getElementsByTagName("BundleParentLine");
					if (bundleParentLines.getLength() == 0
							&& !OrderHelper.isCancelledLine(currNode)) {
						log.info(lineKey + " it's major line");
						// The cap is tested by equality. For example, with maxElements 2 and three
						// major lines, the first two are added and the third sets hasMore. With 0,
						// nothing is added and any major line sets hasMore.
						if (majorLineElements.size() == maxElements) {
                            hasMore = true;
                        } else {
                            majorLineElements.add(currNode);
                        }
					}
				}
				log.info("getOrderDetails end");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    public ArrayList<Element> getMajorLineElements() {
        return majorLineElements;
    }

    public String getOrderHeaderKey() {
        return orderHeaderKey;
    }

    public boolean getIsCartManagementAllowed() {
        // Guest users are never allowed to manage the cart from the mini-cart.
        boolean allowed = !getWCContext().isGuestUser();
        return allowed;
    }

    public String getMiniCartListMaxElements() {
        return miniCartListMaxElements;
    }

    public void setMiniCartListMaxElements(String miniCartListMaxElements) {
        this.miniCartListMaxElements = miniCartListMaxElements;
        try {
            // Input that is not a number is logged and the previous limit stays in force.
            maxElements = Integer.parseInt(miniCartListMaxElements);
        } catch (NumberFormatException e) {
            log.error("Invalid miniCartListMaxElements of " + miniCartListMaxElements, e);
        }
    }
    
    public boolean getHasMore() {
        return hasMore;
    }

    public Element getOutputDocument() {
        return outputDocument;
    }

    public boolean getMinimalMiniCart() {
        return minimalMiniCart;
    }

    public void setMinimalMiniCart(boolean minimalMiniCart) {
        this.minimalMiniCart = minimalMiniCart;
    }
    
    public String getMinimalMiniCartMessage() {
        return minimalMiniCartMessage;
    }
    
    public void setMinimalMiniCartMessage(String minimalMiniCartMessage) {
        this.minimalMiniCartMessage = minimalMiniCartMessage;
    }
}
