/*
 * Cancels an order by invoking the orderCancel mashup and returns SUCCESS or ERROR as the action
 * result. On success the order header key is overwritten with the one in the mashup output.
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class OrderCancelAction extends WCMashupAction {
	 private final Logger log = Logger.getLogger(OrderAgainAction.class);

	 private static final String ORDER_CANCEL_MASHUP_ID = "orderCancel";

	 	private String orderHeaderKey = null;
	 	/**
	 	 * Starts as an empty string, so the getter returns "" rather than null until it is set.
	 	 */
	 	private String orderListReturnUrl = "";
	 	

		public String getOrderListReturnUrl() {
			return orderListReturnUrl;
		}


		public void setOrderListReturnUrl(String orderListReturnUrl) {
			this.orderListReturnUrl = orderListReturnUrl;
		}
	 
	 public String getOrderHeaderKey() {
			return orderHeaderKey;
		}

		public void setOrderHeaderKey(String orderHeaderKey) {
			this.orderHeaderKey = orderHeaderKey;
		}


	@Override
	public String execute() {
		String result = SUCCESS;
		try {
			Element elementCancelOrder = prepareAndInvokeMashup(ORDER_CANCEL_MASHUP_ID);
			if (null != elementCancelOrder) {
				log.debug("Cancel Order Output XML \n" + SCXmlUtils.getString(elementCancelOrder));
				 // The key comes from the OrderHeaderKey attribute of the output root, and this
				 // runs only when the mashup returned an element.
				 setOrderHeaderKey(SCXmlUtils.getAttribute(elementCancelOrder, OrderConstants.ORDER_HEADER_KEY));
				
			}
		} 
		catch (WCMashupHelper.CannotBuildInputException cbiEx) {
			// Input-build failures get their own log message here, every other exception falls to
			// the next handler, and both paths return ERROR.
			log.error("Exception in creating input xml.", cbiEx);
			result = ERROR;
		}
		catch (Exception ex) {
			log.error("Exception in performing order cancel", ex);
			result = ERROR;
		}
		return result;
	}
}
