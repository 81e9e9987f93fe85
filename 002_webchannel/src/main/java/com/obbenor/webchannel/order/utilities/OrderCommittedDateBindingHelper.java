/*
 * Recomputes the committed delivery dates and the first promise date for each line of one order,
 * and saves only the lines whose dates differ. execute must run its steps in order. It loads the
 * carrier service description map, fetches the order through a mashup, then walks the lines and
 * builds a change-order input. It invokes the save mashup only when no line produced an error and
 * some date changed. The fields are shared across these steps: the source element, the change
 * input, the changed flag and the error list, which execute returns as localized messages.
 */
package com.obbenor.webchannel.order.utilities;

import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.utilities.OrderHelper;
import com.obbenor.webchannel.utilities.UtilBean;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The changed flag and the error list are never reset, so a second execute call on the same
 * instance carries the earlier errors and flag forward.
 */
public class OrderCommittedDateBindingHelper {
	
	// Note this is used for pickup lines as well, not just ship lines
	public static final String MASHUP_GET_SOURCE_FOR_COMMITTED_DATES = "me_getSourceForCommittedDates";
	
	/**
	 * This id supplies the template for the change input in processSourceForCommittedDates, and
	 * after the draft fix-up it is the mashup invoked to save.
	 */
	public static final String MASHUP_SAVE_COMMITTED_DATES = "me_saveOrderCommittedDates";
	
	/**
	 * The bundle's keys are the CommittedDateBindingError_ entries that buildErrorString formats
	 * with the item's name, SKU, unit of measure and one extra value.
	 */
	public static final String ERROR_RESOURCE_BUNDLE_NAME = "com.obbenor.webchannel.order.package";
	
	protected IWCContext webContext = null;
	protected String orderHeaderKey = null;
	protected boolean isDraftOrder = false;
	/**
	 * Filled at the start of execute; it supplies the carrier service description used in the
	 * unsupported-service error.
	 */
	protected Map<String,String> carrierServiceCodeToNameMap = null;
	
	protected Element sourceForCommittedDates = null;
	protected Element inputForChangeOrder = null;
	
	/**
	 * Set true only in the PICK and SHP branches when a line's dates differ from the stored ones;
	 * it gates the save.
	 */
	protected boolean dateChanged = false;
	/**
	 * Gets one message per SHP line skipped because no carrier service code applies or the line
	 * lacks a matching service entry.
	 */
	protected List<String> errorList = new ArrayList<String>();

	private static final Logger LOG = Logger.getLogger(OrderCommittedDateBindingHelper.class);

	/**
	 * Only stores its arguments; no mashup runs until execute.
	 */
	public OrderCommittedDateBindingHelper(IWCContext webContext, String orderHeaderKey, boolean isDraftOrder ) throws Exception {
		this.webContext = webContext;
		this.orderHeaderKey = orderHeaderKey;
		this.isDraftOrder = isDraftOrder;
	}
	
	public List<String> execute() throws Exception {
		
		// Must run before processSourceForCommittedDates, which reads this map.
		carrierServiceCodeToNameMap = UtilBean.getCarrierServiceCodeToDescriptionMap(this.webContext);

		retrieveSourceForCommittedDates();
		
		processSourceForCommittedDates();
		
		// One error blocks the save of every line: with three changed lines and one lacking a
		// carrier service, nothing is saved and a list of size one is returned.
		if (this.errorList.size() == 0 && this.dateChanged ) {
			String fixedUpMashupName = OrderHelper.fixUpMashupIDForMultiEndpoint(MASHUP_SAVE_COMMITTED_DATES, this.isDraftOrder); 

			Element output = (Element)WCMashupHelper.invokeMashup(fixedUpMashupName, inputForChangeOrder, this.webContext.getSCUIContext());	
		}
		
		return this.errorList;
	}
	
	/**
	 * Still true when errors blocked the save, since the flag is set per line before errors are
	 * checked.
	 */
	public boolean wasOrderChangeRequired()  {
		return this.dateChanged;
	}
	
	protected void retrieveSourceForCommittedDates() throws Exception {
		Map<String,String> valueMap = new HashMap<String,String>();
		valueMap.put("/Order/@OrderHeaderKey", orderHeaderKey);
		
		// The input template is looked up under the unmodified id, while the call below uses the
		// id adjusted for draft or non-draft orders.
		Element input = WCMashupHelper.getMashupInput(MASHUP_GET_SOURCE_FOR_COMMITTED_DATES, valueMap, this.webContext);
		
		String fixedUpMashupName = OrderHelper.fixUpMashupIDForMultiEndpoint(MASHUP_GET_SOURCE_FOR_COMMITTED_DATES, this.isDraftOrder); 
		
		sourceForCommittedDates = (Element)WCMashupHelper.invokeMashup(fixedUpMashupName, input, this.webContext.getSCUIContext());
	}
	
	protected void processSourceForCommittedDates() throws Exception {
		Element orderEl = XMLUtilities.getElement(sourceForCommittedDates, "/Order");
		
		String headerCarrierServiceCode = orderEl.getAttribute("CarrierServiceCode");
		String headerCarrierServiceCodeDescription = null;
		// A blank header code becomes null, so a line with no code of its own falls back to null
		// and hits the no-carrier-service check.
		if ((headerCarrierServiceCode == null) || "".equals(headerCarrierServiceCode)) {
			headerCarrierServiceCode = null;
		}
		else {
			headerCarrierServiceCodeDescription = this.carrierServiceCodeToNameMap.get(headerCarrierServiceCode);
		}


		Map<String,String> valueMap = new HashMap<String,String>();
		valueMap.put("/Order/@OrderHeaderKey", orderHeaderKey);
		
		// Lines are appended under /Order/OrderLines below, so the save mashup's template must
		// contain that element.
		inputForChangeOrder = WCMashupHelper.getMashupInput(MASHUP_SAVE_COMMITTED_DATES, valueMap, this.webContext);
		
		// changes to a non-draft order are recorded as pending changes
		if (!this.isDraftOrder) {
			Element pendingChangesEl = inputForChangeOrder.getOwnerDocument().createElement("PendingChanges");
			inputForChangeOrder.appendChild(pendingChangesEl);
			pendingChangesEl.setAttribute("RecordPendingChanges", "Y");
		}
		
		Element inputOrderLinesEl = XMLUtilities.getElement(inputForChangeOrder, "/Order/OrderLines");
		
		List<Element> orderLines = XMLUtilities.getElements(orderEl, "OrderLines/OrderLine");
		Iterator<Element> orderLineIter = orderLines.iterator();
		while (orderLineIter.hasNext()) {
			Element orderLineEl = (Element)orderLineIter.next();
			
			String orderLineKey = orderLineEl.getAttribute("OrderLineKey");
			
			String hasAnyUnavailableQtyStr = orderLineEl.getAttribute("HasAnyUnavailableQty");
			// Only the exact value "Y" counts as unavailable quantity.
			boolean hasAnyUnavailableQty = "Y".equals(hasAnyUnavailableQtyStr);
			
			// don't want to process bundle parent lines or cancelled lines
			NodeList bundleParentLines = orderLineEl.getElementsByTagName("BundleParentLine");
			
			// getElementsByTagName searches all descendants, so a BundleParentLine element at any
			// depth under the line skips it.
			if ((bundleParentLines.getLength() > 0) || OrderHelper.isCancelledLine(orderLineEl)) {
				continue;
			}
			
			// Defaults to empty, so a missing stored date equals an empty new date and does not
			// count as a change.
			String origFTCDate = "";
			Element origFTCDateEl = XMLUtilities.getElement(orderLineEl, "OrderDates/OrderDate[@DateTypeId=\"YCD_FTC_FIRST_PROMISE_DATE\"]");
			if (origFTCDateEl != null) {
				origFTCDate = origFTCDateEl.getAttribute("ActualDate");
			}
			
			// if the order line has unavailable quantity, set the expected date to be empty, as there's no 
			// way to know what it would be yet
			String newFTCDate = "";
			if (!hasAnyUnavailableQty) {
				Element maxShipDateEl = XMLUtilities.getElement(orderLineEl, "OrderDates/OrderDate[@DateTypeId=\"MAX_SHIPMENT\"]");
				if (maxShipDateEl != null) {
					newFTCDate = maxShipDateEl.getAttribute("ExpectedDate");
				}
			}
			
			String origStartDate = null;
			Element origStartDateEl = XMLUtilities.getElement(orderLineEl, "OrderDates/OrderDate[@DateTypeId=\"MIN_DELIVERY\"]");
			if (origStartDateEl != null) {
				// The stored committed date is cut at its T, so only the date part is compared
				// with the new values.
				origStartDate = ensureShortDate(origStartDateEl.getAttribute("CommittedDate"));
			}
		
			String origEndDate = null;
			Element origEndDateEl = XMLUtilities.getElement(orderLineEl, "OrderDates/OrderDate[@DateTypeId=\"MAX_DELIVERY\"]");
			if (origEndDateEl != null) {
				origEndDate = ensureShortDate(origEndDateEl.getAttribute("CommittedDate"));
			}
			
			String deliveryMethod = orderLineEl.getAttribute("DeliveryMethod");
			// A pick line counts as changed when either stored committed date is non-empty or the
			// first promise date differs; its new min and max are written empty.
			if ("PICK".equals(deliveryMethod)) {
				// for a pick line, both min and max must be empty
				if (((origStartDate != null) && !"".equals(origStartDate)) ||
					((origEndDate != null) && !"".equals(origEndDate)) ||
					 !newFTCDate.equals(origFTCDate)) {
					
					this.dateChanged = true;
					addOrderDateEntries(inputOrderLinesEl, orderLineKey, "", "", newFTCDate);
				}
			}
			else if ("SHP".equals(deliveryMethod)) {
				String newStartDate = "";
				String newEndDate = "";
				
				// With unavailable quantity both new dates stay empty, so a line that had stored
				// dates is rewritten with empty ones.
				if (!hasAnyUnavailableQty) {
					// if this is shipment line, there's actually four scenarios:
					// 1. If the line has a carrier service code, use it
					// 2. If line doesn't have a service code but header does, use header code 
					// 3. If neither line nor header has a service code, we cannot provide the customer with a 
					//    commitment 
					// 4. In case the line has no carrier service entry for that code, again we cannot provide 
					//    commitment

					String carrierServiceCode = orderLineEl.getAttribute("CarrierServiceCode");
					if ((carrierServiceCode == null) || "".equals(carrierServiceCode)) {
						carrierServiceCode = headerCarrierServiceCode;
					}
					
					// case 3 - neither header or line has carrier service code
					if (carrierServiceCode == null) {
						String errorString = buildErrorString(orderLineEl, "", "CommittedDateBindingError_NoCarrierService");
						
						this.errorList.add(errorString);
						// The line gets no entries and the error blocks the save for the whole
						// order.
						continue;
					}
					
					// case 4 - the line has no CarrierService element for the carrier service code
					Element carrierServiceEl = XMLUtilities.getElement(orderLineEl, "CarrierServiceList/CarrierService[@CarrierServiceCode=\"" + carrierServiceCode + "\"]");
					if (carrierServiceEl == null) {
						// The code's description becomes the message's fourth argument, {3}.
						String errorString = buildErrorString(orderLineEl, this.carrierServiceCodeToNameMap.get(carrierServiceCode), "CommittedDateBindingError_CarrierServiceNotSupported");
						
						this.errorList.add(errorString);
						continue;
					}
					
					// pick up the new committed dates
					newStartDate = carrierServiceEl.getAttribute("DeliveryStartDate");
					newEndDate = carrierServiceEl.getAttribute("DeliveryEndDate");
				}
				
				
				// only update the line if the date has changed
				if (!newStartDate.equals(origStartDate) || !newEndDate.equals(origEndDate) || !newFTCDate.equals(origFTCDate)) {
					this.dateChanged = true;
					
					addOrderDateEntries(inputOrderLinesEl, orderLineKey, newStartDate, newEndDate, newFTCDate);
				}
			} else {	
				// if those above don't match, just clear the delivery dates
				LOG.error("Unexpected DeliveryMethod of " + deliveryMethod + " encountered for OrderHeaderKey=" + orderHeaderKey + ", OrderLineKey=" + orderLineKey);
				// The line gets cleared entries without the changed flag being set.
				addOrderDateEntries(inputOrderLinesEl, orderLineKey, "", "", "");
			}
		}
	}
	
	/**
	 * Appends one OrderLine carrying the key and three OrderDate children: MIN_DELIVERY and
	 * MAX_DELIVERY with a CommittedDate, and the first promise date with an ActualDate. An empty
	 * argument is written as an empty attribute.
	 */
	protected void addOrderDateEntries(Element inputOrderLinesEl, String orderLineKey, String newStartDate, String newEndDate, String newFTCDate) {
		Element inputOrderLineEl = inputOrderLinesEl.getOwnerDocument().createElement("OrderLine");
		inputOrderLinesEl.appendChild(inputOrderLineEl);
		inputOrderLineEl.setAttribute("OrderLineKey", orderLineKey);
		
		Element inputOrderDatesEl = inputOrderLineEl.getOwnerDocument().createElement("OrderDates");
		inputOrderLineEl.appendChild(inputOrderDatesEl);
		
		Element inputMinOrderDateEl = inputOrderDatesEl.getOwnerDocument().createElement("OrderDate");
		inputOrderDatesEl.appendChild(inputMinOrderDateEl);
		inputMinOrderDateEl.setAttribute("DateTypeId", "MIN_DELIVERY");
		inputMinOrderDateEl.setAttribute("CommittedDate", newStartDate);
		
		Element inputMaxOrderDateEl = inputOrderDatesEl.getOwnerDocument().createElement("OrderDate");
		inputOrderDatesEl.appendChild(inputMaxOrderDateEl);
		inputMaxOrderDateEl.setAttribute("DateTypeId", "MAX_DELIVERY");
		inputMaxOrderDateEl.setAttribute("CommittedDate", newEndDate);
		
		Element ftcDateEl = inputOrderDatesEl.getOwnerDocument().createElement("OrderDate");
		inputOrderDatesEl.appendChild(ftcDateEl);
		ftcDateEl.setAttribute("DateTypeId", "YCD_FTC_FIRST_PROMISE_DATE");
		ftcDateEl.setAttribute("ActualDate", newFTCDate);
	}
	
	/**
	 * Returns the text before the first T, or the value unchanged when it has no T; null passes
	 * through.
	 */
	protected String ensureShortDate(String inDate) {
		if (inDate == null) {
			return null;
		}
		
		int indexOfT = inDate.indexOf("T");
		if (indexOfT >= 0) {
			return inDate.substring(0, indexOfT);
		}
		else {
			return inDate;
		}
	}
	
	/**
	 * Reads the line's Item child and fills {0} name, {1} SKU, {2} unit of measure and {3}
	 * extraParam into the pattern found under errorKey for the user's locale. ResourceBundle
	 * throws MissingResourceException if the key is absent.
	 */
	protected String buildErrorString(Element orderLineEl, String extraParam, String errorKey) throws Exception {
		Element orderItemEl = XMLUtilities.getElement(orderLineEl, "Item");
		String name = orderItemEl.getAttribute("ItemShortDesc");
		String sku = orderItemEl.getAttribute("ItemID");
		String uom = orderItemEl.getAttribute("UnitOfMeasure");
		
		Object[] params = {name, sku, uom, extraParam};
		
		Locale locale = this.webContext.getSCUIContext().getUserPreferences().getLocale().getJLocale();
		ResourceBundle rb = ResourceBundle.getBundle(ERROR_RESOURCE_BUNDLE_NAME, locale);
		String formatString = rb.getString(errorKey);
		
		MessageFormat mf = new MessageFormat(formatString);
		String fullError = mf.format(params);
		
		return fullError;
	}
}
