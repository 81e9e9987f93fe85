/*
 * Lets actions carry a resource id string set and read back unchanged.
 */
package com.obbenor.webchannel.core;

public interface IWCResourceIdAware {

	String getResourceId();

	void setResourceId(String resourceId);
	
}
