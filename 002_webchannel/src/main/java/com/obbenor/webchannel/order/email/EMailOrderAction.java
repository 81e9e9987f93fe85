/*
 * Drives a send-email flow through the messageType property. COMPOSE_EMAIL advances to
 * EmailRequest and returns "input", so the form is shown. EmailRequest invokes the order mashup,
 * records success or failure in emailResponseResult, advances to EmailResponse, and returns
 * "success". Any other value returns an empty result.
 */
package com.obbenor.webchannel.order.email;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.order.OrderGetBaseAction;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EMailOrderAction extends OrderGetBaseAction {

	private static final Logger log = Logger.getLogger(EMailOrderAction.class);

    private static final String EMAIL_ORDER_MASHUP_ID = "me_emailOrder";
    private static final String COMPOSE_EMAIL = "ComposeMail";
    
    private String toAddress = "";

    private String fromAddress = "";
    private String ccAddress = "";
    private String orderHeaderKey = "";
    private String memo = "";
    
    /**
     * Stays empty until a send attempt, then holds Send_Email_Successful or Send_Email_Fail for
     * the page to read.
     */
    private String emailResponseResult = "";
    // Stage of the send-email flow: compose, request or response
    private String  messageType = "";

    private static final String SEND_EMAIL_REQUEST = "EmailRequest";
    private static final String SEND_EMAIL_RESPONSE = "EmailResponse";
    private static final String SEND_EMAIL_RESPONSE_RESULT_SUCCESS = "Send_Email_Successful";
    private static final String SEND_EMAIL_RESPONSE_RESULT_FAIL = "Send_Email_Fail";
    
    @Override
    public String execute() {

    	String result = "";
    	
        // messageType starts as "", so a request that never sets it skips both branches and
        // execute returns "".
        if(messageType.equals(COMPOSE_EMAIL)){ 
        	
        	setMessageType(this.SEND_EMAIL_REQUEST);
     	
        	setOrderHeaderKey(getOrderHeaderKey());
        	setDraft(getDraft());
                	
        	result = "input";
        }
        else if(messageType.equals(this.SEND_EMAIL_REQUEST)) {

			try {

				// Invoke the mashup
				getCompleteOrderDetailsDoc();
				
				// Get the output
				Document outputDoc = getOutputDocument();
				
				// A null output leaves emailResponseResult unchanged while the stage still
				// advances, so the page sees neither success nor failure.
				if (outputDoc != null) {
					
					Element element = outputDoc.getDocumentElement();
					log.debug("Send Email Output xml : \n" + SCXmlUtils.getString(element));					
					setEmailResponseResult(this.SEND_EMAIL_RESPONSE_RESULT_SUCCESS);
					
				}

			} catch (Exception e) {
				log.info(".............while sending  email an error has occured.................");
				log.error("Exception in the sending email", e);
				setEmailResponseResult(this.SEND_EMAIL_RESPONSE_RESULT_FAIL);
			}
			
			setMessageType(this.SEND_EMAIL_RESPONSE);
			result = "success";
        }
        
		return result;
    }

    @Override
    public void validateRestoredOrder() {
        // no-op intentionally
    }
    
    public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	@Override
	public String getOrderHeaderKey() {
		return orderHeaderKey;
	}

	@Override
	public void setOrderHeaderKey(String orderHeaderKey) {
		this.orderHeaderKey = orderHeaderKey;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getEmailResponseResult() {
		return emailResponseResult;
	}

	public void setEmailResponseResult(String emailResponseResult) {
		this.emailResponseResult = emailResponseResult;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}


	/**
	 * This override points the base class's order-details mashup lookup at the email-order mashup.
	 */
	@Override
	protected String getOrderDetailsMashupName() {
		return EMAIL_ORDER_MASHUP_ID;
	}
    
}
