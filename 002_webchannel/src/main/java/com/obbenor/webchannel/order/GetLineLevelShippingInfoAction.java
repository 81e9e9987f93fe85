package com.obbenor.webchannel.order;

import com.obbenor.webchannel.utilities.WCUtils;
import com.yantra.yfc.util.YFCCommon;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This business object is used for loading the line level shipping info of a single order. It invokes
 * the me_getLineLevelShippingInfo mashup to retrieve the order details and keeps the resulting
 * order element for the JSP.
 */
public class GetLineLevelShippingInfoAction extends OrderGetBaseAction
{
	protected Element m_orderDetailsElem = null; 
	
    /**
     * Starts empty rather than null, so callers reading it before it is set get an empty string.
     */
    private String orderHeaderKey = "";
	public static final String DEFAULT_ADDRESS_ARRAY_NAME = "lineLevelAddressList"; 
	protected String addressArrayName = DEFAULT_ADDRESS_ARRAY_NAME;
	
	private static final Logger LOG = Logger.getLogger(GetLineLevelShippingInfoAction.class);
	protected String returnURL = "";
	protected boolean normalFlow = true;



    public static final String MASHUP_LINE_LEVEL_SHIPPING_ADDRESS_INFO  = "me_getLineLevelShippingInfo";
    
    protected String getOrderDetailsMashupName()
    {
        return MASHUP_LINE_LEVEL_SHIPPING_ADDRESS_INFO;
    }
    
	public GetLineLevelShippingInfoAction()
	{
		super();
	}
	
	
	
	public String execute()
	{
		try
		{
			Element outElem = null;
			// Loads the order through the me_getLineLevelShippingInfo mashup; validity mismatches
			// surface as the exceptions caught below.
			getCompleteOrderDetailsDoc();
		   
		    outElem = getOutputDocument().getDocumentElement();
            if (outElem == null)
            {
                return ERROR;
            }
            
            processOutput(outElem);
            // Any non-empty return URL marks the flow as not normal, so the page can send the user
            // back there.
            if(!YFCCommon.isVoid(returnURL)){
            	setNormalFlow(false);
            }
            return SUCCESS;
		}
		catch (DraftOrderFlagMismatchException dofme)
		{
			handleValidityCheckExceptions(dofme, LOG);
			return "DraftOrderFlagMismatchError";
		}
		catch (AuthorizedClientMismatchException acme)
		{
			handleValidityCheckExceptions(acme, LOG);
			return "AuthorizedClientMismatchError";
		}
		catch (Exception e)
		{
			LOG.error(e.getMessage(),e);
            WCUtils.setErrorInContext(getWCContext(),e);
            return ERROR;
		}
	}
	


	/**
	 * Stores the output element of the mashup as the order details element.
	 * @param outputEl 
	 * 			the output element of the mashup
	 */
	protected void processOutput(Element outputEl) 
	{
		try 
		{
			m_orderDetailsElem = outputEl;
		} 
		catch (Exception e) 
		{
			//Log exceptions only.
            LOG.error(e);
		}	 
	}
	
	
	public Element getOrderDetailsElem()
	{
		return m_orderDetailsElem;
	}

	
	public String getAddressArrayName()
	{
		return addressArrayName;
	}

    public String getOrderHeaderKey()
    {
        return orderHeaderKey;
    }
    public void setOrderHeaderKey(String orderHeaderKey)
    {
        this.orderHeaderKey = orderHeaderKey;
    }

	public String getReturnURL()
	{
		return returnURL;
	}



	public void setReturnURL(String returnURL)
	{
		this.returnURL = returnURL;
	}



	public boolean isNormalFlow()
	{
		return normalFlow;
	}



	public void setNormalFlow(boolean normalFlow)
	{
		this.normalFlow = normalFlow;
	}

}
