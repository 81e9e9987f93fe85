package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This command is used for deleting a draft order.
 * If the cart in Context is being deleted, then reset the cart in context accordingly.
 */
public class DraftOrderDeleteAction extends WCMashupAction
{
	private static final Logger LOG = Logger.getLogger(DraftOrderDeleteAction.class);

	
	protected List<String> orderHeaderKey = null;
	
		

	public DraftOrderDeleteAction()
	{
		super();
	}

	@Override
	public String execute()
	{
		// The delete itself is done by the mashup; the cache is touched only after it succeeds.
		String returnValue = super.execute();
		if( returnValue.equals(SUCCESS))
		{
			 // Only the first key is compared; if the list is null or empty this throws, since
			 // nothing here guards it.
			 if(getSingleOrderHeaderKey().equals( CommerceContextHelper.getCartInContextOrderHeaderKey(getWCContext()))     )
			 {
			 	// the cart in context was deleted, the user now has no cart in context (this flushes the cached model data)
				CommerceContextHelper.flushCartInContextCache(getWCContext());	
			 }
		}
		
		// Logged on every path, including when the mashup did not return SUCCESS.
		LOG.debug("Successful delete of Cart");
		return returnValue;
	}
	

	
	/**
	 * @return the orderHeaderKey
	 */
	public List<String> getOrderHeaderKey()
	{
		return orderHeaderKey;
	}
	public String getSingleOrderHeaderKey()
	{
		return orderHeaderKey.get(0);
	}
	
	/**
	 * @param value the orderHeaderKey to set
	 */
	public void setOrderHeaderKey(List<String> value)
	{
		this.orderHeaderKey = value;
	}
}
