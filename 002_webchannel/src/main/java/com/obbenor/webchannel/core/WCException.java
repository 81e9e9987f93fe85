package com.obbenor.webchannel.core;

import com.obbenor.ui.web.framework.SCUIException;

/**
 * WebChannel Exception. Use this exception to model any 
 * exceptions that occur in the WCChannel framework. 
 */
public class WCException extends SCUIException { 

	private static final long serialVersionUID = 1L;


	/**
	 * This exception type is for WebChannel framework failures and keeps the standard constructors
	 * of its base exception.
	 */
	public WCException() {
		super();
	}

	public WCException(String msg) {
		super(msg);
	}

	public WCException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
