/*
 * Loads an order through the me_orderNotesList mashup name that this class supplies. It then keeps
 * only the end-user-visible notes found at //Notes/Note for the view. The base validity exceptions
 * and any other failures are mapped to distinct result strings.
 */
package com.obbenor.webchannel.order;

import com.obbenor.webchannel.utilities.NotesListUtils;
import com.obbenor.webchannel.utilities.WCUtils;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class OrderNotesListAction extends OrderGetBaseAction {
	public static final String ORDER_NOTES_LIST_MASHUP_NAME = "me_orderNotesList";

	/**
	 * Null until execute succeeds.
	 */
	protected List<Element> noteElements = null;

	private String returnUrlForOrderList = "";

	private static final Logger LOG = Logger.getLogger(OrderNotesListAction.class);

	@Override
	public String execute() {
		try {
			String returnString = null;
			// Fills the output document that the next line reads.
			getCompleteOrderDetailsDoc();

			Element orderEl = getOutputDocument().getDocumentElement();

			// Subclasses can change the notes path by overriding getNotesLocation.
			noteElements = NotesListUtils.getListOfEndUserVisibleNotes(orderEl, getNotesLocation());

			returnString = "success";

			return returnString;

		} catch (DraftOrderFlagMismatchException dofme) {
			handleValidityCheckExceptions(dofme, LOG);
			return "DraftOrderFlagMismatchError";
		}

		catch (AuthorizedClientMismatchException acme) {
			handleValidityCheckExceptions(acme, LOG);
			return "AuthorizedClientMismatchError";
		}

		catch (Exception e) {
			// General failures are logged and recorded in the web-channel context before returning
			// "error".
			OrderNotesListAction.LOG.error(e.getMessage(), e);
			WCUtils.setErrorInContext(getWCContext(), e);
			return "error";
		}

	} // execute method end

	protected String getNotesLocation() {
		return "//Notes/Note";
	}

	@Override
	protected String getOrderDetailsMashupName() {
		return OrderNotesListAction.ORDER_NOTES_LIST_MASHUP_NAME;
	}

	// getter-setter
	public List<Element> getNoteElements() {
		return noteElements;
	}

	public String getReturnUrlForOrderList() {
		return returnUrlForOrderList;
	}

	public void setReturnUrlForOrderList(String returnUrlForOrderList) {
		this.returnUrlForOrderList = returnUrlForOrderList;
	}

}
