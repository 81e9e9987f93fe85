/*
 * Mutable holder for the values IAribaContext exposes, each stored by a plain setter and returned
 * unchanged by its getter. The operation starts as PROCUREMENT_OPERATION_NONE and can be set
 * either as an int code or from text through setAribaOperation.
 */
package com.obbenor.webchannel.common.eprocurement;

import com.yantra.yfc.util.YFCCommon;

public class AribaContextImpl implements
		IAribaContext {
	private int _operation = PROCUREMENT_OPERATION_NONE;
	private String _orderHeaderKey = null;
	private String _returnURL = null;
	private String _buyerCookie = null;
	private String _fromIdentity = null;	//Ariba Buyer Id
	private String _toIdentity = null;		//own Id
	private String _payloadID = null;
	
	private static AribaContextImpl _instance = null;
	
	
	/**
	 * Each call builds a new object and overwrites the static field, so callers never get a shared
	 * instance from here and the field only holds the latest one.
	 */
	public static AribaContextImpl getInstance(){
		_instance = new AribaContextImpl();
		return _instance;
	}
	
	public void setOperation(int operation) {
		_operation = operation;
	}
	
	public void setOrderHeaderKey(String orderHeaderKey) {
		_orderHeaderKey = orderHeaderKey;
	}
	
	public void setReturnURL(String returnURL) {
		_returnURL = returnURL;
	}

	/**
	 * Compares the text with create, edit and inspect through YFCCommon.equals and sets the
	 * matching operation code; text that YFCCommon.isVoid rejects, or that matches none, leaves
	 * the operation unchanged, so on a fresh object it stays PROCUREMENT_OPERATION_NONE.
	 */
	public void setAribaOperation(String operation) {
    	if (!YFCCommon.isVoid(operation)) {
			if (YFCCommon.equals("create", operation, true)) {
				setOperation(IProcurementContext.PROCUREMENT_OPERATION_CREATE);
			} 
			if (YFCCommon.equals("edit", operation, true)) {
				setOperation(IProcurementContext.PROCUREMENT_OPERATION_EDIT);
			}
			if (YFCCommon.equals("inspect", operation, true)) {
				setOperation(IProcurementContext.PROCUREMENT_OPERATION_INSPECT);
			}
		}
	}
	
	public int getOperation() {
		return _operation;
	}
	
	public String getOrderHeaderKey() {
		return _orderHeaderKey;
	}
		
	public String getReturnURL() {
		return _returnURL;
	}
	
	public String getBuyerCookie() {
		return _buyerCookie;
	}
	
	public void setBuyerCookie(String cookie) {
		_buyerCookie = cookie;
	}

	public void setFromIdentity(String fromIdentity) {
		_fromIdentity = fromIdentity;
	}
	
	public String getFromIdentity() {
		return _fromIdentity;
	}
	
	public String getToIdentity() {
		return _toIdentity;
	}
	
	public void setToIdentity(String toIdentity) {
		_toIdentity = toIdentity;
	}
	
	public String getPayloadID() {
		return _payloadID;
	}
	
	public void setPayloadID(String payloadID) {
		_payloadID = payloadID;
	}
}
