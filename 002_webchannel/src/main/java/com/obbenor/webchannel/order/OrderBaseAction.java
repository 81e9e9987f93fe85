package com.obbenor.webchannel.order;

import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.UserPreferenceUtil;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Shared base for order actions. It holds the draft indicator and renames "me_" mashup ids to
 * their draft variants when the order is a draft.
 */
public class OrderBaseAction extends WCMashupAction {
	
    
    //used to determine whether multi-step checkout is being used or not.
    //Once we determine whether multi-step checkout is being used or not,
    //instead of queries via getUserPreference every time, we can capture it in this object.
    protected Boolean isMultiStepCheckoutObj = null;
        
    /**
     * Intended to be set to "N" or "Y"
     * 
     **/
    protected String draft = null;

    public static final String DRAFT_N = "N";
    public static final String DRAFT_Y = "Y";
    
    protected static final String RETURN_VALUE_SOLD_TO = "SoldTo";
    protected static final String RETURN_VALUE_ORDER_SUMMARY = "OrderSummary";
    
    protected static final String MULTI_ENDPOINT_PREFIX = "me_";
    protected static final String MULTI_ENDPOINT_DRAFT_ORDER_SUFFIX = "_draft";
    
    /*
     * Identifies the order flow. Setting it also sets the draft indicator:
     * "2" means a confirmed (non-draft) order, anything else a draft order.
     */
    protected String flowID = null;
    
    protected boolean isMultiStepCheckout() {
        // The preference is read once per instance and then cached. A later change to
        // SWC_CHECKOUT_TYPE is not seen by this object.
        if (isMultiStepCheckoutObj == null) {
            String checkoutType = UserPreferenceUtil.getUserPreference("SWC_CHECKOUT_TYPE", getWCContext());
            // Only the exact value "Multi_Step" selects multi-step checkout. Null or any other
            // value means single-step.
            if ("Multi_Step".equals(checkoutType))
                isMultiStepCheckoutObj = Boolean.TRUE;
            else
                isMultiStepCheckoutObj = Boolean.FALSE;
        }
        return isMultiStepCheckoutObj;
    }
    
    protected String returnValueForCheckoutType() {
        if (isMultiStepCheckout())
            return RETURN_VALUE_SOLD_TO;
        return RETURN_VALUE_ORDER_SUMMARY;
    }

    /**
     * Only the uppercase strings "N" and "Y" pass. Null and every other value throw.
     */
    public void validateDraftIndicator() throws Exception {
        if (draft == null) {
            throw new Exception("Unable to make order type determination because of missing parameter");
        } else if (!DRAFT_N.equals(draft) && !DRAFT_Y.equals(draft)) {
            throw new Exception("Invalid value of \"" + draft + "\" received for draft parameter.");
        }
    }
    
    /**
     * Validates the draft indicator via validateDraftIndicator() and returns
     * true if it is "Y", false if it is "N".
     * 
     */
    public boolean isDraftOrder() throws Exception {
        validateDraftIndicator();
        if (DRAFT_Y.equalsIgnoreCase(draft)) {
            return true;
        } else { //"N"
            return false;
        }
    }

    /**
     * The inverse of setFlowID: "2" for a confirmed order, null for a draft. Throws if the draft
     * indicator is missing or invalid.
     */
    public String getFlowType() throws Exception {
    		if (!isDraftOrder()) {
    			return "2";
    		} else 
    		return null;
    }
    
    /**
     * Prepares and invokes the mashups that are passed in, using each mashup id
     * as its own namespace in the output map.
     * 
     * @param mashupList
     * @return
     * @throws WCMashupHelper.CannotBuildInputException
     * @throws APIManager.XMLExceptionWrapper
     */
    @Override
    protected Map<String, Element> prepareAndInvokeMashups(Set<String> mashupList) throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
        // A LinkedHashMap keeps the set's iteration order, so mashups run in the order the caller
        // supplied.
        Map<String, String> initialMashupNSMap = new LinkedHashMap<String, String>(mashupList.size());
        for (Iterator<String> iter = mashupList.iterator(); iter.hasNext();) {
            String mashupID = iter.next();
            initialMashupNSMap.put(mashupID, mashupID);
        }
        return prepareAndInvokeMashups(initialMashupNSMap);
    }
    
    /**
     * Implements same functionality as prepareAndInvokeMashups(Set mashupList), the
     * difference being that the namespace to be prefixed in the output map can be different
     * from the mashup that is called.
     * 
     * Multi-endpoint mashup ids are replaced by their draft variants for draft orders.
     * 
     * @see prepareAndInvokeMashups(Set)
     * 
     * @param mashupNSMap
     * @return
     * @throws WCMashupHelper.CannotBuildInputException
     * @throws APIManager.XMLExceptionWrapper
     */
    @Override
    protected Map<String, Element> prepareAndInvokeMashups(Map<String, String> mashupNSMap) throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
        Set<String> mashupList = mashupNSMap.keySet();
        Map<String, Element> mashupInputs = prepareMashupInputs(mashupList);
        // Inputs are adjusted while still keyed by the original ids, before any renaming below.
        manipulateMashupInputs(mashupInputs);
        Map<String, Element> newMashupInputs = new LinkedHashMap<String, Element>(mashupNSMap.size());
        Map<String, String> newMashupNSMap = new LinkedHashMap<String, String>(mashupNSMap.size());
        //add proper identifiers for multi-endpoint scenarios, where the mashup
        //to be invoked is dynamically identified based on a pre-determined naming convention.
        for (Iterator<String> iter = mashupList.iterator(); iter.hasNext();) {
            String origMashupID = iter.next();
            String newMashupID = fixUpMashupIDForMultiEndpoint(origMashupID);
            newMashupInputs.put(newMashupID, mashupInputs.get(origMashupID));
            newMashupNSMap.put(newMashupID, mashupNSMap.get(origMashupID));
            
        }
        
        invokeMashups(newMashupInputs, newMashupNSMap);
        
        // The result is the inherited mashupOutputMap, not a map built in this method.
        return mashupOutputMap;
    }

    protected String fixUpMashupIDForMultiEndpoint(String origMashupID) {
        try{
            // Because of short-circuit evaluation, the draft indicator is checked only for "me_"
            // ids. Other ids work even when draft is unset.
            if (origMashupID.startsWith(MULTI_ENDPOINT_PREFIX) && isDraftOrder()) {
                return origMashupID + MULTI_ENDPOINT_DRAFT_ORDER_SUFFIX;
            }
        } catch(Exception e) {
            //a missing or invalid draft indicator is rethrown unchecked
            throw new RuntimeException(e);
        }
        return origMashupID;
    }
    
    /******************************************************************************************
     * Returns the error code from the error XML or null if the error XML
     * is either null or does not have a child Error element.
     *
     * @param errorXML
     * @return
     */
    protected String getErrorCodeFromErrorXML(YFCElement errorXML) {
        String returnValue = null;
        if (errorXML != null) {
            YFCElement errorEl = errorXML.getChildElement("Error");
            if (errorEl != null) {
                returnValue = errorEl.getAttribute("ErrorCode");
            }
        }

        return returnValue;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getFlowID() {
        return flowID;
    }

    /**
     * Setting flowID always overwrites draft, including when flowID is null (draft becomes "Y").
     * If setDraft is called after this, its value wins.
     */
    public void setFlowID(String flowID) {
    		this.flowID = flowID;
    		// flowID "2" is the confirmed order flow; everything else is a draft
    		if("2".equals(flowID)) {
    		   setDraft("N");
    		} else {
    		   setDraft("Y");
    		}
    }
}
