package com.obbenor.webchannel.core.storefront;

/**
 * a checked exception to be thrown when it is not possible to inject
 * the storefront-id into the URL
 */
public class CannotInjectStorefrontException extends Exception {

	/**
	 * Checked, so every caller of IWCStorefrontInjector.setStorefrontId has to deal with a failed
	 * insertion.
	 */
	public CannotInjectStorefrontException() {
	}

	public CannotInjectStorefrontException(String message, Throwable cause) {
		super(message, cause);
	}

	public CannotInjectStorefrontException(String message) {
		super(message);
	}

	public CannotInjectStorefrontException(Throwable cause) {
		super(cause);
	}

}
