package com.obbenor.webchannel.core.binding;

import java.util.List;

/**
 * The interface provides the ability to read a value stored in a 
 * variable with the given name.
 */
public interface IWCXmlBindingSource {

	/**
	 * Returns the value of a variable 
	 */
	String getVariable(String variableName);
	
	/**
	 * Some XML Binding sources allows getting multiple values for a single variable in order to perform 
	 * batch/repeating element processing. That is, evaluating an element in an input document 
	 * multiple times based on the number of entries for a value or variable 
	 */
	List<String> getVariableValues(String variableName);

	/**
	 * Returns a unique name of the XML Binding source.
	 */
	public String getSourceName();
}
