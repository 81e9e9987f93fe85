package com.obbenor.webchannel.core;

import java.util.Set;

/**
 * Actions that implement this interface get a list of mashup ids that are run by the no-argument
 * prepareAndInvokeMashups.
 */
public interface IWCMashupAware {
	
	/**
	 * Set the mashup Ids that are used in this action.
	 * 
	 * If a struts action method prepareAndInvokeMashups() is called without any 
	 * parameters then the mashups that have to be executed in this action are 
	 * determined based on the value set using this API.
	 * 
	 * Multiple mashupIds are entered in a comma separated format. 
	 * 
	 * @param mashupIds
	 */
	void setMashups(String mashupIds);
	
	/**
	 * Get the set of mashups that are configured for the action.
	 * @return set of mashup Ids that are set using the setter method.
	 */
	public Set<String> getMashupIds() ;

}
