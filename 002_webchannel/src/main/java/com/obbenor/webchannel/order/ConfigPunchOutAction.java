package com.obbenor.webchannel.order;

import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.utilities.WCUtils;
import com.yantra.yfc.util.YFCCommon;

import org.apache.log4j.Logger;

/**
 * Takes the generated bomXML and sets it to the appropriate location
 */

public class ConfigPunchOutAction extends CartInContextRefreshingWCMashupAction {

	protected String orderHeaderKey = null;
	protected String orderLineKey = null;
	protected String configXML = null;
	protected String lineAction = null;

	public static final String LINE_ACTION_CREATE = "CREATE";
	public static final String LINE_ACTION_REPLACE_BUNDLE = "REPLACE_BUNDLE";

	public static final String PROCESS_CONFIG_PUNCH_OUT_MASHUP = "me_processConfigPunchOut";

	private static final Logger LOG = Logger.getLogger(ConfigPunchOutAction.class);

	/**
	 * Looks at the input to determine how the order lines will be dealt with
	 * 
	 */
	@Override
	public String execute() {
		try {
			// Without BOM XML there is nothing to apply, so the action fails before any order is
			// touched.
			if (YFCCommon.isVoid(this.configXML)) {
				throw new Exception("Missing ConfigXML parameter");
			}
			// With no order given, the cart in context is used, and created if it does not exist
			// yet.
			if (this.orderHeaderKey == null) {
				// use the cart in context, creating it if needed
				this.orderHeaderKey = CommerceContextHelper.getCartInContextOrderHeaderKey(getWCContext(), true);
				// This is always a draft order
				this.setDraft("Y");
			}
			if (this.orderLineKey == null) {
				this.lineAction = LINE_ACTION_CREATE;
			} else {
				// replace the line
				this.lineAction = LINE_ACTION_REPLACE_BUNDLE;
			}

			// The mashup reads lineAction and the keys set above, so they must be decided before
			// this call.
			prepareAndInvokeMashup(PROCESS_CONFIG_PUNCH_OUT_MASHUP);
			this.refreshCartInContext(this.orderHeaderKey);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			WCUtils.setErrorInContext(getWCContext(), e);

			return ERROR;
		}

		return SUCCESS;
	}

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

	public String getConfigXML() {
		return this.configXML;
	}

	public void setConfigXML(String configXML) {
		this.configXML = configXML;
	}

	public String getLineAction() {
		return this.lineAction;
	}

}
