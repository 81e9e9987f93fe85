/*
 * Reads binding variables from the request parameter map passed to the constructor, reducing each
 * value to a single string; multi-value lookup is rejected.
 */
package com.obbenor.webchannel.core.binding;

import java.util.List;
import java.util.Map;

/**
 * This class is a bridge for the RequestParameters Stack instance
 */
public class RequestParameters_BindingSource implements IWCXmlBindingSource {	
	
	public static final String XML_BINDING_SOURCE_NAME = "request";
	private Map<?, ?> paramMap;
		
	public RequestParameters_BindingSource(Map<?, ?> paramMap) {
		this.paramMap = paramMap;
	}

	public String getVariable(String variableName) {
		Object retVal = paramMap.get(variableName);
		if (retVal == null) {
			return null;
		} 
		if (retVal instanceof String) {
			return (String) retVal;
		} 
		if (retVal instanceof String[]) {
			String[] values = (String[]) retVal;
			// Only the first value is kept: {"a","b"} yields "a", and an empty array yields null.
			return values.length > 0 ? values[0] : null;
		}
		// Other non-string parameter values are turned into text with toString.
		return retVal.toString();
	}

	public String getSourceName() {
		return XML_BINDING_SOURCE_NAME;
	}
	
	public List<String> getVariableValues(String variableName) {
		// Always throws, so a repeating-element binding cannot read request parameters.
		throw new UnsupportedOperationException("Mutiple values for a Request variable is not supported");
	}
}
