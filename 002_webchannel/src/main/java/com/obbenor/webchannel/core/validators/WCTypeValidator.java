package com.obbenor.webchannel.core.validators;

import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.FieldValidatorSupport;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIDataTypeHelper;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.core.binding.WCXmlBindingEntry;
import com.obbenor.webchannel.core.binding.WCXmlBindingHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

/**
 * Validates a field against a UI data type, given explicitly by scwcType
 * or looked up from the attribute scwcAttr or the XML binding of the action.
 */
public class WCTypeValidator extends FieldValidatorSupport {
	private static final Logger log = Logger.getLogger(WCTypeValidator.class);
	
	private String scwcAttr;
	private String scwcType;
	private boolean required;

	private Map tobeRemoveTestMap;
	
	/**
	 * @return true if field is required
	 */
	public boolean isRequired() {
		return required;
	}
	
	/**
	 * Set to true if field is required
	 * @param required
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * Default constructor
	 */
	public WCTypeValidator() {
		if (log.isDebugEnabled()) {
			log.debug("> WCTypeValidator");
		}
		// Because this map is always set here, findDataTypeName(attr, uiContext) takes its type
		// from this map, so only "CustomerID" resolves to a type ("Text-10") when scwcType is not
		// given.
		tobeRemoveTestMap = new HashMap();
		tobeRemoveTestMap.put("CustomerID", "Text-10");
	}
	
	/**
	 * @see com.opensymphony.xwork2.validator.validators.FieldValidatorSupport#validate(java.lang.Object)
	 */
	@Override
	public void validate(Object object) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("> validate, object="+object.getClass().getName());
		}
		
		// Objects that are not WCMashupAction are skipped without any error, even when the field
		// is required.
		if (!accept(object)) {
			return;
		}
		
		WCMashupAction action = (WCMashupAction) object;
		
		// Field name
		String fieldName = getFieldName();
		log.info("- validate, fieldName="+fieldName);
		
		// Get field value
		String fieldValue = (String) getFieldValue(fieldName, object);
		// When the action has no such property, the first value of the request parameter with the
		// same name is used.
		if (fieldValue == null) {
			// try parameters
			fieldValue = (String) getFieldValue("#parameters['"+fieldName+"'][0]", object);
		}		
		log.info("- validate, fieldValue="+fieldValue);
		
		// A missing value fails only when required is true; otherwise nothing further is checked.
		if (fieldValue == null) {
			if (isRequired()) {
				// fail
				addFieldError(fieldName, object);
			}
			return;
		}
		
		IWCContext wcContext = action.getWCContext();
		SCUIContext uiContext = null;
		if (wcContext != null) {
			uiContext = wcContext.getSCUIContext();
		}
		else {
			log.warn("# wcContext is null");
		}
		
		String dataTypeName = findDataTypeName(fieldName, action, uiContext);
		
		String value = fieldValue;
		
		// SCUIDataTypeHelper
		boolean valid = true;
		if (uiContext != null) {
			valid = SCUIDataTypeHelper.isValid(uiContext, dataTypeName, value);
		}
		else {
			log.warn("# cannot use SCUIDataTypeHelper.isValid(), uiContext is null");
			
			// Fallback rules without a UI context: an empty value fails, and for type "Text-10"
			// more than 10 characters fails, so 11 characters is invalid and 10 passes. Other
			// types pass whenever the value is non-empty.
			if (value == null) {
				valid = false;
			}
			else {
				// hard-coded rules when no UI context is available
				if (log.isDebugEnabled()) {
					log.debug("Using hard-code validation rules");
				}
				
				if (value.length() <= 0) {
					valid = false;
				}
				
				if ("Text-10".equals(dataTypeName)) {
					if (value.length() > 10) {
						valid = false;
					}
				}

			} // value != null
		}
		
		log.info("- validate, valid="+valid);
		
		if (!valid) {
			addFieldError(fieldName, object);
		}		
	}

	/**
	 * Loads the binding file once per binding cache key and returns that key's cached map, or null
	 * when loading fails.
	 */
	private ConcurrentMap<String, List<WCXmlBindingEntry>> ensureXmlBindingLoaded(WCMashupAction action) {
		String bindingCacheKey = action.getBindingCacheKey();
		
		// Check for existing cached binding information
		if (!WCXmlBindingHelper.INSTANCE.isBindingInformationLoaded(bindingCacheKey) ) {
			// Get the location of the binding XML file
			String xmlBindingFile = action.getXmlBindingFile();
			
			// assign default value
			if (xmlBindingFile == null) {
				String name = action.getClass().getName();
				log.info(name);
				// The default file name comes from the simple class name: a.b.OrderAction gives
				// "OrderAction_binding.xml".
				String[] tokens = name.split("\\.");
				if (tokens.length > 1) {
					xmlBindingFile = tokens[tokens.length-1]+"_"+"binding.xml";
				}
				else {
					xmlBindingFile = name;
				}
				
				if (log.isDebugEnabled()) {
					log.warn("getXmlBindingFile() return null, default to "+xmlBindingFile);
				}
			}
			
			if (log.isDebugEnabled()) {
				log.debug("xmlBindingFile="+xmlBindingFile);
			}
			
			// Load the binding XML file
			Class bindingConsumer = action.getClass();
			boolean isFileLoaded = WCXmlBindingHelper.INSTANCE.loadBindingInformation(bindingCacheKey, xmlBindingFile, bindingConsumer);
			
			if (!isFileLoaded)
			{
				if (log.isDebugEnabled()) {
					log.warn("Failed to load Xml binding file: " + xmlBindingFile+" for action : "+bindingCacheKey);
				}
				return null;
			}
		}
		
		ConcurrentMap<String, List<WCXmlBindingEntry>> map = (ConcurrentMap<String, List<WCXmlBindingEntry>>) WCXmlBindingHelper.getBindingCache().get(bindingCacheKey);
		
		return map;
	}
	
	/** 
	 * @param object
	 * @return True if process this object
	 */
	protected boolean accept(Object object) {
		boolean rv = true;
		
		if (!(object instanceof WCMashupAction)) {
			if (log.isDebugEnabled()) {
				log.warn("Skip validating non-WCMashupAction action");
			}
			rv = false;
		}
		
		return rv;
	}

	/**
	 * @param fieldName
	 * @param action
	 * @param uiContext
	 * @return
	 */
	protected String findDataTypeName(String fieldName, WCMashupAction action, SCUIContext uiContext) {
		String dataTypeName;

		if (scwcType != null) {
			if (log.isDebugEnabled()) {
				log.debug("explicit scwcType="+scwcType);
			}
			dataTypeName = scwcType;
			
			return dataTypeName;
		}
		
		String attr = scwcAttr;
		
		if (attr == null) {
			// get attrname based on field name
			ConcurrentMap<String, List<WCXmlBindingEntry>> xmlBindingMap = ensureXmlBindingLoaded(action);
			List<WCXmlBindingEntry> entries = null;
			Iterator iter = (xmlBindingMap != null) ? xmlBindingMap.values().iterator() : Collections.EMPTY_LIST.iterator();
			
			// Loop thru the binding entries
			while (iter.hasNext()) {
				entries = (List<WCXmlBindingEntry>) iter.next();
				
				for (WCXmlBindingEntry entry : entries) {
					if (log.isDebugEnabled()) {
						log.debug("# xmlBindingEntry: " + entry.getBindingExpr() + ", " + entry.getXpathExpr());
					}
					if (entry.getBindingExpr().equals(fieldName)) {
						// matched
						attr = getAttr(entry.getXpathExpr());
						
						if (log.isDebugEnabled()) {
							log.debug("lookup scwcAttr="+attr);
						}
 						// This break leaves only the inner loop; later lists are still searched,
 						// and a later match overrides attr.
 						break;
					}
				}
			}
		} // if scwcAttr == null
		else {
			if (log.isDebugEnabled()) {
				log.debug("explicit scwcAttr="+scwcAttr);
			}
		}
		
		dataTypeName = findDataTypeName(attr, uiContext);

		return dataTypeName;
	}

	/**
	 * Parse the xpath expression to get the attribute name
	 * @param xpathExpr
	 * @return
	 */
	private String getAttr(String xpathExpr) {
		if (xpathExpr == null) {
			return null;
		}
		// The text after the last "@" is taken: "/Order/@CustomerID" gives "CustomerID", and an
		// expression without "@" is returned whole.
		String[] tokens = xpathExpr.split("@");
		if (tokens == null) {
			return null;
		}
		if (tokens.length == 0) {
			return null;
		}
		// Take the last token
		return tokens[tokens.length-1];
	}
	
	/**
	 * @param attr
	 * @param uiContext 
	 * @return
	 */
	protected String findDataTypeName(String attr, SCUIContext uiContext) {
		String dataTypeName = null;

		// test mapping, e.g. CustomerID to Text-10
		if (tobeRemoveTestMap != null) {
			dataTypeName = (String) tobeRemoveTestMap.get(attr);
		}
		else {
			SCUIDataTypeHelper.getDataTypes(uiContext);
		}
		
		// This block only logs the available data types and does not change the result.
		if (uiContext != null) {
			Map dataTypes = SCUIDataTypeHelper.getDataTypes(uiContext);
			Iterator iter = dataTypes.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				Object value = dataTypes.get(name);
				log.info("#name="+name+", value="+value.getClass().getName());
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug("< findDataTypeName, attr="+attr+", dataTypeName="+dataTypeName);
		}
		
		return dataTypeName;
	}
	
	/**
	 * @return the scwcAttr
	 */
	public String getScwcAttr() {
		return scwcAttr;
	}
	
	/**
	 * Name of the attribute used in the binding file
	 * @param scwcAttr
	 */
	public void setScwcAttr(String scwcAttr) {
		this.scwcAttr = scwcAttr;
	}
	
	/**
	 * @return the scwcType
	 */
	public String getScwcType() {
		return scwcType;
	}
	
	/**
	 * Name of the UI data type
	 * @param scwcType
	 */
	public void setScwcType(String scwcType) {
		this.scwcType = scwcType;
	}	

}
