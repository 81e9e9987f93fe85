package com.obbenor.webchannel.order.Integration;

import com.obbenor.webchannel.core.IWCContext;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Template for sending an order message to a backend: subclasses supply the send step and may
 * adjust input and output around it.
 */
public abstract class ProcessOrderMessage {

	protected Element _OrderMessageInput = null;
	protected Element _OrderMessageOutput = null;
	protected IWCContext _webContext = null;

	// Logger
	private static final Logger log = Logger.getLogger(ProcessOrderMessage.class);
	
	public ProcessOrderMessage(IWCContext webContext, Element doc) {
		
		_webContext = webContext;
		_OrderMessageInput = doc;
	}

	/**
	 * Runs the input hook, the send and the output hook in that order; any exception is logged and
	 * yields null, so callers must treat null as failure.
	 */
	public Element execute() {
		try {
			manipulateOrderMessageInput();
			_OrderMessageOutput = sendOrderToBackendSystem();
			manipulateOrderMessageOutput();
		} catch (Exception ex) {
			log.error("Ariba-eProcurement: Unable to process cXML order request ", ex);
			return null;
		}
		return _OrderMessageOutput;
	}

	protected void manipulateOrderMessageOutput() {
		// other action can be done on output. 
	}
	
	protected void manipulateOrderMessageInput() throws Exception {
		// Sterling OMS sample may not require manipulation, All info may available in input element itself for other OMS, manipulation may be required.  
	}
	
	/**
	 * Its return value becomes the output that the output hook can then adjust.
	 */
	protected abstract Element sendOrderToBackendSystem() throws Exception;


}
