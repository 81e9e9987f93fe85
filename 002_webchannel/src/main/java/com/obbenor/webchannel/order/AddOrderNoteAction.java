package com.obbenor.webchannel.order;

/**
 * Add a note.
 *
 * Relies entirely on OrderSaveBaseAction.
 */
public class AddOrderNoteAction extends OrderSaveBaseAction {
	
	
}
