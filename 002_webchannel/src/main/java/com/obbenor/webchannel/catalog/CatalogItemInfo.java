/*
 * Runs this action's configured mashups through the parent's execute, turns availability display
 * on, and exposes the first mashup output element as its output.
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.webchannel.catalog.utils.CatalogUtils;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.XMLUtilities;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class CatalogItemInfo extends WCMashupAction {	

	public String execute() {
		String status = null;
		try {
			status = super.execute();
			checkForBusinessRules();
			if (log.isDebugEnabled()) {
				log.debug("Output document for CatalogItemInfo: " + 
						XMLUtilities.getXMLDocString(getOutDoc().getOwnerDocument()));				
			}
		} catch (Exception e) {
			// Any exception, including one from the debug logging, returns "error" without being
			// logged.
			return "error";
		}
		return status;
	}
	
	public String getEffectiveCurrency() {
		return CatalogUtils.getEffectiveCurrency(getWCContext());
	}
	
	public boolean isDisplayAvailability() {
		return displayAvailability;
	}
	
	public void setDisplayAvailability(boolean displayAvailability) {
		this.displayAvailability = displayAvailability;
	}

	/**
	 * Called after the parent's execute succeeds; it only turns availability display on.
	 */
	protected void checkForBusinessRules() {
		setDisplayAvailability(true);
	}	
	
    public Element getOutDoc() {
        Element toReturn = null;
        Map result = getMashupOutputs();
        // Takes the first value in the output map's iteration order; returns null when there are
        // no outputs.
        Iterator it = result.values().iterator();
        if (it != null && it.hasNext()) {
            toReturn = (Element) it.next();
        }
        return toReturn;
    }

	private static final Logger log = Logger.getLogger(CatalogItemInfo.class);
	protected boolean displayAvailability = false;
}
