/*
 * Extends the mashup action base with one sfId string, stored as set.
 */
package com.obbenor.webchannel.core;

public class BaseWCAction extends AbstractWCAction {
	String sfId;


	public void setSfId(String sfId) {
		this.sfId = sfId;
	}


	public String getSfId() {
		return sfId;
	}
}
