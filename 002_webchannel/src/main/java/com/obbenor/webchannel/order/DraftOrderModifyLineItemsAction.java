package com.obbenor.webchannel.order;

import com.obbenor.webchannel.order.utilities.CommerceContextHelper;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.WCUtils;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Business object to support DraftOrderModifyLineItems
 */
public class DraftOrderModifyLineItemsAction extends OrderSaveBaseAction {
    
    public static final String CHANGE_ORDER_LINE_DETAILS_MASHUP = "me_changeOrderLineDetails";
    
    protected List<String> orderLineKeys = null;
    protected List<String> selectedDeliveryMethods = null;
    protected List<String> originalDeliveryMethods = null;
    protected String orderHeaderKey = null;
    
    /**
     * Default constructor for the command.
     */
    public DraftOrderModifyLineItemsAction() {

        super();
    }
    
    /**
     * Invokes the mashups and, if the modified order is the cart in context,
     * refreshes the cart in context data.
     */
    @Override
    public String execute() 
    {
    	try
        {
    		// Any failure in building inputs or calling mashups lands in the catch and returns
    		// ERROR, with the error put in context.
    		prepareAndInvokeMashups();
    		
	        // A null key skips the refresh; the modified order is only refreshed when it is the
	        // current cart in context.
	        if(null!=orderHeaderKey && orderHeaderKey.equals(CommerceContextHelper.getCartInContextOrderHeaderKey(getWCContext()))){
	        	CommerceContextHelper.refreshCartInContextData(getWCContext());
	        }
	        return SUCCESS;
        }
        catch (Exception ex)
        {
            LOG.error(ex.getMessage(),ex);
            WCUtils.setErrorInContext(getWCContext(),ex);
            return ERROR;
        }
    }
    
    /**
     * Implements a necessary modification to the primary InputXML.  If the
     * original delivery method of a line is PICK and the selected one differs,
     * the ShipNode and ReqShipDate attributes of that line are cleared.
     */
    @Override
    protected void manipulateMashupInputs(Map<String,Element> mashupInputs) throws WCMashupHelper.CannotBuildInputException
    {
        //
        // Get the InputXML to manipulate.
        // 
        Element inputXML = mashupInputs.get(CHANGE_ORDER_LINE_DETAILS_MASHUP);
        
        if (inputXML==null)
        {
            throw new WCMashupHelper.CannotBuildInputException("Cannot locate InputXML for "+CHANGE_ORDER_LINE_DETAILS_MASHUP+" mashup for manipulation");
        }
        
        //
        // Make sure we have all our "required" input values available.
        // 
        if (selectedDeliveryMethods==null)
        {
            throw new WCMashupHelper.CannotBuildInputException("No selectedDeliveryMethods were found.");
        }
        
        if (originalDeliveryMethods==null)
        {
            throw new WCMashupHelper.CannotBuildInputException("No originalDeliveryMethods were found.");
        }
        
        // 
        // OK, for each input order line, check the original and selected
        // delivery methods.  If the original was a PICK line and the selected
        // option is no longer a PICK then we need to clear the ShipNode and
        // ReqShipDate attribute for the line in the inputXML.
        // 
        try
        {
            // The three lists are parallel: entry i of each refers to the same line, so selected
            // methods and line keys must be at least as long as the original methods, or the loop
            // throws.
            for(int i=0;i<originalDeliveryMethods.size();i++)
            {
                String originalMethod = originalDeliveryMethods.get(i);
                
                // Only lines that started as PICK are touched; a line changed to PICK from another
                // method keeps its ship node and date.
                if ("PICK".equals(originalMethod))
                {
                    String selectedMethod = selectedDeliveryMethods.get(i);
                    
                    if (!originalMethod.equals(selectedMethod))
                    {
                        String orderLineKey = orderLineKeys.get(i);
                        // If no line with this key is in the input, the lookup gives no element
                        // and the resulting error is rethrown as CannotBuildInputException.
                        Element orderLineEl = XMLUtilities.getElement(inputXML, "/Order/OrderLines/OrderLine[@OrderLineKey='"+orderLineKey+"']");
                        // Empty values are written rather than removing the attributes, so the
                        // change request still carries them, blank.
                        orderLineEl.setAttribute("ShipNode", "");
                        orderLineEl.setAttribute("ReqShipDate", "");
                    }
                }
            }
        }
        catch(Exception ex)
        {
            throw new WCMashupHelper.CannotBuildInputException("Error encountered manipulating InputXML",ex);
        }
    }
    
    public List<String> getOrderLineKeys()
    {
        return orderLineKeys;
    }

    public void setOrderLineKeys(List<String> orderLineKeys)
    {
        this.orderLineKeys = orderLineKeys;
    }

    public List<String> getSelectedDeliveryMethods()
    {
        return selectedDeliveryMethods;
    }

    public void setSelectedDeliveryMethods(List<String> selectedDeliveryMethods)
    {
        this.selectedDeliveryMethods = selectedDeliveryMethods;
    }

    public List<String> getOriginalDeliveryMethods()
    {
        return originalDeliveryMethods;
    }

    public void setOriginalDeliveryMethods(List<String> originalDeliveryMethods)
    {
        this.originalDeliveryMethods = originalDeliveryMethods;
    }

    public String getOrderHeaderKey()
    {
        return orderHeaderKey;
    }

    public void setOrderHeaderKey(String orderHeaderKey)
    {
        this.orderHeaderKey = orderHeaderKey;
    }
}
