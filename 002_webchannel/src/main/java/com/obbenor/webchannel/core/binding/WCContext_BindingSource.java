package com.obbenor.webchannel.core.binding;

import com.obbenor.webchannel.core.IWCContext;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is a bridge for the WCContext instance.
 */
public class WCContext_BindingSource implements IWCXmlBindingSource {
	
	private static final Logger log = Logger.getLogger(WCContext_BindingSource.class);
	
	private static final Class<XmlBindingSourceParticipant> BINDING_SOURCE_PARTICIPANT_ANNOTATION =
		XmlBindingSourceParticipant.class;
	
	public static final String XML_BINDING_SOURCE_NAME = "wcContext";
	/**
	 * Filled once when the class loads and only read afterwards; a later method with a duplicate
	 * annotation name replaces an earlier one.
	 */
	private static Map<String, Method> bindingSourceMethods = new HashMap<String, Method>();
	private IWCContext context;
	
	/**
	 * Static block to gather the IWCContext methods which are annotated with the XmlBindingSourceParticipant, 
	 * keyed by the annotation name. This info is used by the binding evaluation logic to return the variable values.
	 */
	static {
		// getMethods covers public and inherited interface methods, so only these can be bound.
		Method[] allMethods = IWCContext.class.getMethods();
		for (Method m : allMethods) {
			 XmlBindingSourceParticipant sourceParticipant = 
				 m.getAnnotation(BINDING_SOURCE_PARTICIPANT_ANNOTATION);
			 if (sourceParticipant != null) {
				 bindingSourceMethods.put(sourceParticipant.name(), m);
			 }
		}
	}
	
	public WCContext_BindingSource(IWCContext context) {
		this.context = context;
	}

	/**
	 * Invokes the annotated method registered for the given variable name on the context object 
	 * and returns its value as a string. Returns null if no such method exists or the invocation fails.
	 */
	public String getVariable(String variableName) {
		try {
			Method m = getMethodFromVariableName(variableName);
			if (m == null) {
				return null;
			}
			// Methods are invoked with no arguments; one that needs parameters fails and is
			// logged, giving null.
			Object retVal = m.invoke(context);
			if (retVal == null) {
				return null;
			} 
			if (retVal instanceof String) {
				return (String) retVal;
			} 
			return retVal.toString();
			
		} catch (Exception ex) {
			log.warn("Could not retrieve value for variable: " + variableName, ex);
			return null;
		}
	}
	
	/**
	 * Returns the method for the given binding variable name which is annotated with the 
	 * XmlBindingSourceParticipant annotation. 
	 */
	private static Method getMethodFromVariableName(String name) {
		return bindingSourceMethods.get(name);
	}

	public String getSourceName() {
		return XML_BINDING_SOURCE_NAME;
	}
	
	public List<String> getVariableValues(String variableName) {
		throw new UnsupportedOperationException("Mutiple values for a IWCContext variable is not supported");
	}
}
