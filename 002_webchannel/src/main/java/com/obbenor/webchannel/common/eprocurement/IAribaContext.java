/*
 * Adds read access to the return URL, buyer cookie, from and to identities and payload ID.
 */
package com.obbenor.webchannel.common.eprocurement;

public interface IAribaContext
extends IProcurementContext {

	public String getReturnURL();

	public String getBuyerCookie();

	public String getFromIdentity();

	public String getToIdentity();

	public String getPayloadID();
}
