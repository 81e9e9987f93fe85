/*
 * Checked exception whose message is the localized text passed by its thrower.
 */
package com.obbenor.webchannel.order;

public class AuthorizedClientMismatchException extends Exception {

	public AuthorizedClientMismatchException(String localizedErrorMessage) {
		super(localizedErrorMessage);
	}

}
