/*
 * Plain bean behind IWCAppFlowData that WCAppFlowInterceptor creates and stores in the session.
 */
package com.obbenor.webchannel.common.flow;

public class WCAppFlowDataImpl implements IWCAppFlowData {
	
	/**
	 * Fields are public, so code can set them without the setters; each starts null until set.
	 */
	public String key = null;
	public String type = null;
	public String currency = null;
	public String returnURL = null;
	
	public String getReturnURL() {
		return returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}

	public String getCurrency() {
		return currency;
	}
	
	public void setCurrency( String flowCurrency ) {
		currency = flowCurrency;
	}

	public String getKey() {
		return key;
	}
	
	public void setKey( String flowKey ) {
		key = flowKey;
	}

	public String getType() {
		return type;
	}

	public void setType( String flowType ) {
		type = flowType;
		
	}

}
