package com.obbenor.webchannel.order.utilities;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.IWCContextBuilder;
import com.obbenor.webchannel.utilities.OrderHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.io.Serializable;

import javax.xml.xpath.XPathConstants;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is used to store information about the current shopping cart.
 * Additionally, it is used to store data about "current state" and
 * "what is allowed".
 */
public class CommerceContext implements Serializable {


	/** Class and Logger fields */
	private static final Logger LOG = Logger
			.getLogger(CommerceContext.class);

	/** Instance fields */
	private String orderHeaderKey = "_NONE_";
	private boolean dataValid = true;
	private String currency = null;
	private boolean changeCurrencyAllowed = false;
	private int majorLineCount = 0;
	/**
	 * The subtotal is kept as the backend string, not parsed. It stays "0.00" until an order is
	 * loaded.
	 */
	private String adjustedSubtotalWithoutTaxes = "0.00";
	
	/**
	 * Public constructor. Ensure that data members are filled in.
	 * 
	 * @param webContext the currently active web context
	 * @param orderElement an Order element from backend
	 * @param sourceID identifier for debugging purposes only
	 * @throws Exception when the order element does not contain the
	 *         expected data
	 */
	public CommerceContext(IWCContext webContext, Element orderElement, String sourceID) throws Exception {
		
		// Set the fields using the input document
		setDataFromOrder(orderElement);
		
		// Propagate the current currency to the webContext
		propagateCurrencyToContext(webContext);
	}

	/**
	 * Public constructor. Ensure that data members are filled in.
	 * 
	 * @param webContext the currently active web context
	 * @param orderHeaderKey if NONE, the minimum possible data items will be
	 *                       populated; otherwise, the values from the
	 *                       order specified will be loaded
	 * @param sourceID identifier for debugging purposes only
	 * @throws Exception when there is a problem refreshing the data from
	 *         the backend
	 */
	public CommerceContext(IWCContext webContext, String orderHeaderKey, String sourceID) throws Exception {
		// "_NONE_" is the no-cart marker. No backend call is made, and only the currency fields
		// get meaningful values.
		if ("_NONE_".equals(orderHeaderKey)) {
			reInit();
			// This is set after reInit because reInit never touches orderHeaderKey.
			this.orderHeaderKey = orderHeaderKey;

			// Without a cart, the currency may still be chosen
			changeCurrencyAllowed = true;
			
			// Set the default currency to the default currency used by this
			// webContext
			currency = webContext.getDefaultCurrency();
		} else {
			// Retrieve the order element from the service
			Element orderElement = CommerceContextHelper.getDetailForOrderHeaderKey(webContext, orderHeaderKey);
		
			// Set the fields using the input document
			setDataFromOrder(orderElement);
			
		}
		
		// Propagate the current currency to the webContext
		propagateCurrencyToContext(webContext);
	}
	
	/**
	 * Requests the following data from the backend:
	 * <UL>
	 * <LI>order header key</LI>
	 * <LI>current currency</LI>
	 * <LI>whether or not the currency can be changed</LI>
	 * <LI>number of "major" lines in the order</LI>
	 * <LI>adjusted subtotal, not including taxes</LI>
	 * 
	 * @param webContext the currently active web context
	 * @throws Exception when there is a problem refreshing the data from
	 *         the backend, or if the OrderHeaderKey is set to "_NONE_"
	 */
	public void refreshData(IWCContext webContext) throws Exception {
		
		// If the order header key is "_NONE_", we throw an exception, because
		// we can't request data without a valid order header key
		if ("_NONE_".equals(orderHeaderKey)) {
			// Refreshing needs a real order header key. A context built with "_NONE_" cannot load
			// order data through this method.
			throw new Exception("refreshData cannot be called when there is no Cart in Context");
		}
		
		// Retrieve the order element from the service
		Element orderElement = CommerceContextHelper.getDetailForOrderHeaderKey(webContext, orderHeaderKey);
		
		// Set the fields using the input document
		setDataFromOrder(orderElement);
		
		// Propagate the current currency to the webContext
		propagateCurrencyToContext(webContext);
		
	}
	
	/**
	 * Prepare for population of data fields.
	 * 
	 */
	protected void reInit() {
		// Every field except orderHeaderKey goes back to its default. This runs before each load,
		// so values from an earlier order never survive. If a load fails partway, the fields not
		// yet read keep these defaults.
		dataValid = true;
		currency = null;
		changeCurrencyAllowed = false;
		majorLineCount = 0;
		adjustedSubtotalWithoutTaxes = "0.00";
	}
	
	/**
	 * Sets the current currency onto the web context as the
	 * effective currency.
	 * 
	 * @param webContext the currently active web context, where the 
	 *                   effective currency should be set
	 */
	protected void propagateCurrencyToContext(IWCContext webContext) {
		((IWCContextBuilder)webContext).setEffectiveCurrency(currency);
	}
	
	/**
	 * Takes a static Order element (passed in from whatever source) and 
	 * sets the following values:
	 * <UL>
	 * <LI>order header key</LI>
	 * <LI>current currency</LI>
	 * <LI>whether or not the currency can be changed</LI>
	 * <LI>number of "major" lines in the order</LI>
	 * <LI>adjusted subtotal, not including taxes</LI>
	 * 
	 * @param orderElement an Order element from backend
	 * @throws Exception when there is a problem retrieving the correct data
	 */
	protected void setDataFromOrder(Element orderElement) throws Exception {

		// Prepare for the new data
		reInit();
		
		// Set the order header key
		orderHeaderKey = orderElement.getAttribute("OrderHeaderKey");
		if (orderHeaderKey == null) {
			throw new Exception("orderElement did not contain a valid OrderHeaderKey");
		}
		
		// Set the current currency
		Element priceInfoElement = XMLUtilities.getElement(orderElement, "PriceInfo");
		if (priceInfoElement == null) {
			// Always expected
			throw new Exception("Missing PriceInfo element");
		}
		// The currency from the order's PriceInfo replaces the default and is pushed to the web
		// context afterwards.
		currency = priceInfoElement.getAttribute("Currency");
		
		// Determine whether or not the currency can be changed
		Element changeCurrencyElement = XMLUtilities.getElement(orderElement, "/Order/Modifications/Modification[@ModificationType='CHANGE_CURRENCY']");
		// A missing CHANGE_CURRENCY rule is treated as an error, not as "not allowed".
		if (changeCurrencyElement == null) {
			throw new Exception("Missing CHANGE_CURRENCY modification rule element");
		}
		String allowed = changeCurrencyElement.getAttribute("ModificationAllowed");
		// Only an exact "Y" enables currency changes. Any other value, including empty, leaves it
		// false.
		if ("Y".equals(allowed)) {
			changeCurrencyAllowed = true;
		}
		
		// Determine how many "major" order lines are present
		NodeList orderLines = (NodeList) XMLUtilities.evaluate("/Order/OrderLines/OrderLine", orderElement, XPathConstants.NODESET);
		int lineCount = orderLines.getLength();
		for (int i = 0; i < lineCount; i++) {
			Element currNode = (Element)orderLines.item(i);
			// A line with a BundleParentLine descendant is a bundle component and is not counted.
			// Cancelled lines are skipped too. Example: three lines, one a bundle component and
			// one cancelled, give a count of 1.
			NodeList bundleParentLines = currNode.getElementsByTagName("BundleParentLine");
			if (bundleParentLines.getLength() == 0) {
				if (!OrderHelper.isCancelledLine(currNode)) {
					majorLineCount++;
				}
			}
		}
	
		// Determine the adjusted subtotal before tax
		Element overallTotals = XMLUtilities.getElement(orderElement, "/Order/OverallTotals");
		if (overallTotals == null) {
			// Always present
			throw new Exception("Missing OverallTotals element");
		}
		// The subtotal attribute is stored as returned, without validation.
		adjustedSubtotalWithoutTaxes = overallTotals.getAttribute("AdjustedSubtotalWithoutTaxes"); 
		
	}

	/**
	 * Returns the current order's OrderHeaderKey, or "_NONE_" if
	 * no valid order has been saved to commerce context.
	 * 
	 * @return the OrderHeaderKey
	 */
	public String getOrderHeaderKey() {
		return orderHeaderKey;
	}

	/**
	 * Returns the currently active currency for this order, based on
	 * preloaded order data, or set manually.
	 * 
	 * @return the currently active currency for this order
	 */
	public String getCurrency() {
		return currency;
	}
	
	/**
	 * Sets the currently active currency for this order, which should
	 * only be done with careful coordination with the backend in order
	 * to avoid problems caching the data.
	 */
	protected void setCurrency(IWCContext webContext, String newCurrency) {
		// The new currency is propagated at once, so the web context's effective currency always
		// matches this object.
		currency = newCurrency;
		propagateCurrencyToContext(webContext);
	}

	/**
	 * Returns whether or not the currently active currency can be changed.
	 * 
	 * @return whether or not the currently active currency can be changed
	 */
	public boolean getChangeCurrencyAllowed() {
		return changeCurrencyAllowed;
	}

	/**
	 * Returns a count of major order lines currently saved to this order. This
	 * does not include bundle component lines or cancelled lines.
	 * 
	 * @return the count of major order lines in this order
	 */
	public int getMajorLineCount() {
		return majorLineCount;
	}

	/**
	 * Returns the Subtotal value for the order (no taxes or shipping).
	 *
	 * @return the subtotal
	 */
	public String getAdjustedSubtotalWithoutTaxes() {
		return adjustedSubtotalWithoutTaxes;
	}
	
	/**
	 * Returns a String representation of this object.
	 * 
	 * @return the String (for debug logging)
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("orderHeaderKey = ");
		sb.append(orderHeaderKey);
		sb.append(", dataValid = ");
		sb.append(dataValid);

		sb.append(", currency = ");
		sb.append(currency);
		sb.append(", changeCurrencyAllowed = ");
		sb.append(changeCurrencyAllowed);

		sb.append(", majorLineCount = ");
		sb.append(majorLineCount);
		sb.append(", adjustedSubtotalWithoutTaxes = ");
		sb.append(adjustedSubtotalWithoutTaxes);
	
		return sb.toString();
		
	}
}
