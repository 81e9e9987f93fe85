/*
 * Gathers what a configurator needs to open one order line: the order currency, and either the
 * line's existing BOMXML or the item ID, unit of measure and configuration model name. execute
 * first loads the order line document through the base class, then reads its output. The getters
 * expose the results to the view, while the display flags and URLs are only stored and returned.
 * Failures set the error in the context and return ERROR, while order validity mismatches return
 * their own result names.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.utilities.WCUtils;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.util.YFCCommon;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * grab all the information required to be able to launch this order line in a
 * configurator
 */

public class ConfigPunchInAction extends OrderLineGetBaseAction {

	protected String orderHeaderKey = null;
	protected String orderLineKey = null;
	protected String configXML = null;
	protected String currency = null;
	protected String modelName = null;
	/**
	 * The text on the done button
	 */
	protected String doneButton = null;
	protected String itemID = null;
	protected String unitOfMeasure = null;
	protected String returnURL = null;
	protected String cancelURL = null;

	// for turning off portions of the display
	protected String displayHeader = null;
	protected String displayFooter = null;
	protected String displayNavBar = null;

	public static final String GET_ORDER_LINE_DATA_MASHUP = "me_getOrderLineDataForConfigPunchIn";

	public static final String GET_ITEM_DATA_MASHUP = "getItemDataForConfigPunchIn";

	private static final Logger LOG = Logger.getLogger(ConfigPunchInAction.class);

	/**
	 * exec plan
	 * 1. If the order line already has a bomXML then everything is done
	 * 2. Otherwise pull the item of the order line and return the model name
	 * from the item primary info
	 * 
	 */
	@Override
	public String execute() {
		try {
			// An explicitly set button label wins; otherwise the localized AddToCart text is used.
			if (null == doneButton) {
				this.doneButton = getText("AddToCart");
			}

			// Must run first: the lines below read the order line from getOutputDocument.
			getCompleteOrderDetailsDoc();

			Element orderLineEl = this.getOutputDocument().getDocumentElement();
			Element priceInfoEl = XMLUtilities.getElement(orderLineEl, "/OrderLine/Order/PriceInfo");

			this.currency = priceInfoEl.getAttribute("Currency");
			this.configXML = orderLineEl.getAttribute("BOMXML");
			// A line that already has BOMXML returns at once, leaving itemID, unitOfMeasure and
			// modelName null.
			if (false == YFCCommon.isVoid(this.configXML)) {
				return "success";
			} else {
				Element itemEl = XMLUtilities.getElement(orderLineEl, "/OrderLine/Item");
				this.itemID = itemEl.getAttribute("ItemID");
				this.unitOfMeasure = itemEl.getAttribute("UnitOfMeasure");

				// The item data output must hold PrimaryInformation with a non-empty
				// ConfigurationModelName, or the exceptions below end in ERROR with the item, unit
				// and line key in the message.
				Element itemListEl = prepareAndInvokeMashup(GET_ITEM_DATA_MASHUP);
				Element primaryInfoEl = XMLUtilities.getElement(itemListEl, "/ItemList/Item/PrimaryInformation");

				if (null == primaryInfoEl) {
					throw new Exception("No PrimaryInformation element found for " + this.itemID + " / " + this.unitOfMeasure
							+ " (OrderLineKey=" + this.orderLineKey + ")");
				}

				this.modelName = primaryInfoEl.getAttribute("ConfigurationModelName");

				if (YFCCommon.isVoid(this.modelName)) {
					throw new Exception("No ConfigurationModelName found for " + this.itemID + " / " + this.unitOfMeasure
							+ " (OrderLineKey=" + this.orderLineKey + ")");
				}
				
			}

		} catch (DraftOrderFlagMismatchException dofme) {
			// Order validity mismatches get dedicated result names instead of the generic error.
			handleValidityCheckExceptions(dofme, LOG);
			return "DraftOrderFlagMismatchError";
		} catch (AuthorizedClientMismatchException acme) {
			handleValidityCheckExceptions(acme, LOG);
			return "AuthorizedClientMismatchError";
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			WCUtils.setErrorInContext(getWCContext(), e);

			return ERROR;
		}

		return SUCCESS;

	}

	@Override
	protected String getOrderDetailsMashupName() {
		return GET_ORDER_LINE_DATA_MASHUP;
	}

	@Override
	public String getOrderHeaderKey() {
		return this.orderHeaderKey;
	}

	@Override
	public void setOrderHeaderKey(String orderHeaderKey) {
		this.orderHeaderKey = orderHeaderKey;
	}

	public String getOrderLineKey() {
		return this.orderLineKey;
	}

	public void setOrderLineKey(String orderLineKey) {
		this.orderLineKey = orderLineKey;
	}

	public String getReturnURL() {
		return this.returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}

	public String getCancelURL() {
		return this.cancelURL;
	}

	public void setCancelURL(String cancelURL) {
		this.cancelURL = cancelURL;
	}

	public String getConfigXML() {
		return this.configXML;
	}

	public String getCurrency() {
		return this.currency;
	}

	public String getModel() {
		return this.modelName;
	}

	public void setDoneButton(String doneButton) {
		this.doneButton = doneButton;
	}

	public String getDoneButton() {
		return this.doneButton;
	}

	public String getItemID() {
		return this.itemID;
	}

	public String getUnitOfMeasure() {
		return this.unitOfMeasure;
	}

	public String getDisplayHeader() {
		return displayHeader;
	}

	public void setDisplayHeader(String displayHeader) {
		this.displayHeader = displayHeader;
	}

	public String getDisplayFooter() {
		return displayFooter;
	}

	public void setDisplayFooter(String displayFooter) {
		this.displayFooter = displayFooter;
	}

	public String getDisplayNavBar() {
		return displayNavBar;
	}

	public void setDisplayNavBar(String displayNavBar) {
		this.displayNavBar = displayNavBar;
	}

}
