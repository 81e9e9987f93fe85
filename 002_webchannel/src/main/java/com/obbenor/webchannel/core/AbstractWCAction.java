package com.obbenor.webchannel.core;

import com.opensymphony.xwork2.ActionSupport;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.obbenor.webchannel.utilities.XMLUtilities;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * This class is deprecated and keeps only a single mashup id. WCMashupAction handles sets of ids
 * and output namespaces.
 */
@Deprecated
public abstract class AbstractWCAction  extends ActionSupport 
implements IWCContextAware, IWCResourceIdAware, IWCMashupAware {
	protected IWCContext wcContext=null;
	protected String mashupId;
	protected String resourceId;
	private static final Logger log = Logger.getLogger(AbstractWCAction.class);
	
	public void setWCContext(IWCContext ctx) {
		wcContext=ctx;
	}
	
	public IWCContext getWCContext() {
		return wcContext;
	}
	
	public void setResourceId(String id) {
		resourceId = id;
	}

	public String getResourceId() {
		return resourceId;
	}
	
	public String getMashupId() {
		return mashupId;
	}

	public void setMashupId(String mashupid) {
		this.mashupId=mashupid;
	}
	
	/*
	 * Not used by this class; mashup ids are ignored.
	 */
	public void setMashups(String ids) {
	}

	/*
	 * Not used by this class; always returns null.
	 */
	public Set<String> getMashupIds() {
		// Callers must handle null. This differs from WCMashupAction, which returns a set that is
		// never null.
		return null;
	}

	/*
	 * Keys starting with "Input" have that prefix stripped before the mashup input is built.
	 */
	protected Element prepareAndInvokeMashup(String mashupId, Map<String, String> valueMap) 
	throws WCMashupHelper.CannotBuildInputException, APIManager.XMLExceptionWrapper {
		// Each "Input" prefix is stripped, so "InputOrder/@Id" becomes "Order/@Id". If two keys
		// meet after stripping, such as "InputA" and "A", the later entry in the map's iteration
		// order wins.
		Map<String, String> cleanMap = new HashMap<String, String>();
		Set<Map.Entry<String, String>> entrySet = valueMap.entrySet();
		for (Map.Entry<String, String> e : entrySet) {
			String xpath = e.getKey();
			String value = e.getValue();
			if (xpath.startsWith("Input")) {
				// The value 5 is the length of "Input". If the literal changes, this value must
				// change with it.
				xpath = xpath.substring(5);
			}
			cleanMap.put(xpath, value);
		}
		Element input = WCMashupHelper.getMashupInput(mashupId, cleanMap, getWCContext());
		if (log.isDebugEnabled()) {
			log.debug("mashup is " + XMLUtilities.getXMLDocString(input.getOwnerDocument()));
		}
		// The hook runs after the debug log, so a debug trace shows the input before any subclass
		// changes it.
		input = manipulateMashupAPI(mashupId, cleanMap, input);
			
		// A null context here fails with a NullPointerException, so setWCContext must be called
		// before any mashup is invoked.
		return (Element) WCMashupHelper.invokeMashup(mashupId, input, getWCContext().getSCUIContext()); 
	}
	
	/**
	 * Manipulate the mashup api, after the input xml is prepared and before 
	 * invoking the api. The default implementation returns the input unchanged.
	 * 
	 * @param mashupId
	 * @param valueMap
	 * @param mashupInput
	 * @return the mashup input to be used for the invocation
	 * @throws CannotBuildInputException
	 */
	protected Element manipulateMashupAPI(String mashupId, 
			Map<String, String> valueMap, Element mashupInput) 
	throws WCMashupHelper.CannotBuildInputException {
		return mashupInput;
	}

	public SCXmlUtils getXMLUtils() throws InstantiationException, IllegalAccessException {
		return SCXmlUtils.getInstance();
	}
}
