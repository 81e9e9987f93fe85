/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package com.obbenor.webchannel.common;

public class WebChannelComponentException extends Exception {

	public WebChannelComponentException() {
		super();
	}

	public WebChannelComponentException(String message) {
		super(message);
	}

	public WebChannelComponentException(String message, Throwable cause) {
		super(message, cause);
	}

	public WebChannelComponentException(Throwable cause) {
		super(cause);
	}

}
