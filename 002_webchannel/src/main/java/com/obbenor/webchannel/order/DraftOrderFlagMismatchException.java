package com.obbenor.webchannel.order;

/**
 * Indicates that an operation on a draft order failed because its draft order flag did not match
 * the state the operation expected.
 */
@SuppressWarnings("serial")
public class DraftOrderFlagMismatchException extends Exception {
	
	/**
	 * The message is passed through unchanged and is expected to be already localized for display.
	 */
	public DraftOrderFlagMismatchException(String localizedErrorMessage) {
		super(localizedErrorMessage);
	}

}
