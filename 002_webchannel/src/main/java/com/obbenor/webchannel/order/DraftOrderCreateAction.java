package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.order.utilities.DraftOrderCreationHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;

import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DraftOrderCreateAction extends WCMashupAction  {

	private static final Logger LOG = Logger.getLogger(DraftOrderCreateAction.class);

	protected Document outputDoc = null;
	
	private String orderName = null;
	private String orderHeaderKey = null;

	public DraftOrderCreateAction() {
		super();
	}
	
	
	/**
	 * Creates a new draft order with the given name and makes it the cart in context.
	 */
	public String execute() {
		try{
			Element output = DraftOrderCreationHelper.createNewDraftOrder(getWCContext(), orderName);
			// A null result from the helper ends the action with ERROR before any cart change is
			// made.
			if(output == null)
				return ERROR;
			processOutput(output);
			// The key is read from the stored output document, so processOutput must run first; if
			// no Order element is found the key stays null and the cart override still runs with
			// it.
			orderHeaderKey = getOrderKeyFromOutput(outputDoc);

			// now override the cart in context (the session's copy of the actual current shopping cart) and perform any necessary reset
			CommerceContextHelper.overrideCartInContext(getWCContext(), orderHeaderKey);
			return SUCCESS;
		} catch (Exception e){
			e.printStackTrace();
			return ERROR;
		}
	}
	
    
	
    public String getOrderKeyFromOutput(Document orderXML)
    {
    	String orderKey = null;
    	try
    	{
	    	// Searches the whole document for the first Order element; an XPath failure leaves the
	    	// key null.
	    	Element orderEl = XMLUtilities.getElement(orderXML, "//Order");
	    	orderKey = orderEl.getAttribute("OrderHeaderKey");
    	}
    	catch(XPathExpressionException xe)
    	{
    		xe.printStackTrace();
    	}
    	return orderKey;
    }


	/**
	 * Stores the owner document of the mashup output as the output document.
	 * 
	 * @param outputEl
	 *            the output element of the mashup
	 */
	protected void processOutput(Element outputEl) {
		try {
			Node retVal = outputEl;

			// A null element leaves any previously stored output document in place.
			if (null != retVal) {
				Document doc = retVal.getOwnerDocument();
				LOG.debug("Doc is " + XMLUtilities.getXMLDocString(doc));
				setOutputDoc(doc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the outputDoc
	 */
	public Document getOutputDoc() {
		return outputDoc;
	}

	/**
	 * @param outputDoc
	 *            the outputDoc to set
	 */
	public void setOutputDoc(Document outputDoc) {
		this.outputDoc = outputDoc;
	}
	
	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}
	
	public String getOrderHeaderKey() {
		return orderHeaderKey;
	}

}
