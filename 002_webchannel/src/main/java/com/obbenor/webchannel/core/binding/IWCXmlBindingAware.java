package com.obbenor.webchannel.core.binding;

import java.util.Stack;

/**
 * Interface to be implemented by any class who wants to make use of Expression Binding for
 * mashup action input
 */
public interface IWCXmlBindingAware {

	/**
	 * An action attribute named xmlBindingFile should be added to actions who 
	 * wants to use this functionality
	 */
	public void setXmlBindingFile(String bindingFile);
	
	public String getXmlBindingFile();	
	
	/**
	 * The invoker will perform a look-up using action context 
	 * and set this property at the invocation time
	 */
	public void setXmlBindingSourceStack(Stack<IWCXmlBindingSource> binding);
}
