/*
 * Read-write contract for the flow state that WCAppFlowInterceptor keeps in the HTTP session.
 */
package com.obbenor.webchannel.common.flow;

public interface IWCAppFlowData {
	
	String getKey();
	
	void setKey( String flowKey );
		
	String getType();
	
	void setType( String flowType );
	
	String getCurrency();

	void setCurrency( String flowType );
	
	public String getReturnURL();

	public void setReturnURL(String returnURL);
}
