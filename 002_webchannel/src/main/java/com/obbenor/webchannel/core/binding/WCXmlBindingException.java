package com.obbenor.webchannel.core.binding;

/**
 * Checked exception thrown during the XML Binding Operations
 */
public class WCXmlBindingException extends Exception {

	public WCXmlBindingException() {
		super();
	}

	public WCXmlBindingException(String msg) {
		super(msg);
	}

	public WCXmlBindingException(String msg, Throwable t) {
		super(msg,t);
	}

}
