package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;

/**
 * This business object is used for making a selected draft order into the "cart in context".
 * On success the cached cart in context data is flushed.
 */
public class DraftOrderMakeCartInContextAction extends WCMashupAction
{
	protected String orderHeaderKey = null;
		

	public DraftOrderMakeCartInContextAction()
	{
		super();
	}

	@Override
	public String execute()
	{
		// The switch is carried out by the mashup; nothing here changes the cart unless it reports
		// SUCCESS.
		String returnValue = super.execute();
		
		// flush the current cart in context, since we now have a domain data update pending
		if( returnValue.equals(SUCCESS))
		{
			// Only the cached data is flushed here; it is reloaded from the new cart in context
			// when next needed.
			CommerceContextHelper.flushCartInContextCache(getWCContext());
		}
		return returnValue;
	}
	
	/**
	 * @return the orderHeaderKey
	 */
	public String getOrderHeaderKey()
	{
		return orderHeaderKey;
	}

	/**
	 * @param value the orderHeaderKey to set
	 */
	public void setOrderHeaderKey(String value)
	{
		this.orderHeaderKey = value;
	}
}
