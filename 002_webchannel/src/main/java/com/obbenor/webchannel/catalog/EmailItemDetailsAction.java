/*
 * Handles an item-details email in two requests, using messageType to track the step. The first
 * call, with messageType empty or ComposeMail, only switches messageType to EmailRequest and
 * returns INPUT. The second call runs five steps in order. It reads the mail server port and IP
 * from rule-set mashups, loads the item details, builds a SendMail input that embeds those
 * details, and invokes the emailItemDetails mashup. emailResponseResult is shared state: helpers
 * that catch their own exceptions set it to Send_Email_Fail, and execute reads it afterwards to
 * choose between SUCCESS and "emailFailed".
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.IWCContext;
import com.obbenor.webchannel.core.WCMashupAction;
import com.obbenor.webchannel.utilities.WCMashupHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * This is the action class for send mail functionality for item details.
 */
public class EmailItemDetailsAction extends WCMashupAction {

	private static final Logger log = Logger.getLogger(EmailItemDetailsAction.class);

	/**
	 * Message type for composing a mail
	 */
	private static final String COMPOSE_EMAIL = "ComposeMail";

	/**
	 * Message type for sending the mail
	 */
	private static final String SEND_EMAIL_REQUEST = "EmailRequest";

	/**
	 * Stores Fetch Server Port Mashup id
	 */
	private static final String GET_SERVER_PORT_MASHUP_ID = "getServerPort";

	/**
	 * Stores Fetch Server IP Mashup id
	 */
	private static final String GET_SERVER_IP_MASHUP_ID = "getServerIP";

	/**
	 * Stores Send Item Details Mail Mashup id
	 */
	private static final String SEND_ITEM_DETAILS_EMAIL_MASHUP_ID = "emailItemDetails";

	/**
	 * Stores Item Details Mashup id
	 */
	private static final String ITEM_DETAILS_MASHUP_ID = "itemDetails";

	/**
	 * Stores toAddress
	 */
	private String toAddress = "";

	/**
	 * Stores ccAddress
	 */
	private String ccAddress = "";

	/**
	 * Stores fromAddress
	 */
	private String fromAddress = "";

	/**
	 * Stores unit of measure
	 */
	private String unitOfMeasure = "";

	/**
	 * Stores unit of measure query type
	 */
	private String unitOfMeasureQryType = "";

	/**
	 * Stores item ID
	 */
	private String itemID = "";

	/**
	 * Stores the item URL
	 */
	private String emailItemURL = "";

	/**
	 * Stores SEND_EMAIL_RESPONSE_RESULT_FAIL
	 */
	private static final String SEND_EMAIL_RESPONSE_RESULT_FAIL = "Send_Email_Fail";

	/**
	 * Stores SEND_EMAIL_RESPONSE_RESULT_SUCCESS
	 */
	private static final String SEND_EMAIL_RESPONSE_RESULT_SUCCESS = "Send_Email_Successful";

	/**
	 * Stores SEND_EMAIL_RESPONSE
	 */
	private static final String SEND_EMAIL_RESPONSE = "EmailResponse";

	/**
	 * Stores UNIT_OF_MEASURE_QRYTYPE_VOID
	 */
	private final String UNIT_OF_MEASURE_QRYTYPE_VOID = "VOID";

	/**
	 * Stores emailResponseResult
	 */
	private String emailResponseResult = "";

	/**
	 * Stores messageType
	 */
	private String messageType = "";

	public EmailItemDetailsAction() {
		super();
	}

	/**
	 * Picks its outcome from messageType. The branches below handle only empty, ComposeMail and
	 * EmailRequest; any other value, such as EmailResponse, returns the initial "".
	 */
	public String execute() {

		String result = "";
		boolean isEmailError = false;

		if (YFCCommon.isVoid(messageType) || messageType.equals(COMPOSE_EMAIL)) { // First
																					// case
																					// for
																					// mail
																					// compose
			setMessageType(SEND_EMAIL_REQUEST);
			setItemID(getItemID());
			setUnitOfMeasure(getUnitOfMeasure());
			// Returns the inherited INPUT outcome. Because messageType was just set to
			// EmailRequest, the next submission of the same state takes the sending branch.
			result = INPUT;
		} else if (messageType.equals(SEND_EMAIL_REQUEST)) { // Second case for
																// mail to be
																// sent
			setEmailResponseResult("");
			try {
				// Clearing emailResponseResult first lets failures flagged inside the helpers be
				// seen after the try block. getServerPort and getServerIP catch their own
				// exceptions and return "", so their failures never reach the catch below.
				String serverPort = getServerPort(); // STEP 1 CALL

				String serverIP = getServerIP(); // STEP 2 CALL

				Element itemDetailEle = getItemDetails(); // STEP 3 CALL

				// Missing item details count as a failure, and the send mashup is not invoked.
				if (null != itemDetailEle) {
					Element inputElement = prepareInputDocToSendMail(
							serverPort, serverIP, itemDetailEle, wcContext); // STEP
																				// 4
																				// CALL
					invokeMashup(SEND_ITEM_DETAILS_EMAIL_MASHUP_ID,
							inputElement); // STEP 5 CALL
				} else {
					isEmailError = true;
				}

			} catch (Exception e) {

				log.info(".............while sending  email an error has occured.................");

				// This result is overwritten by the check below, which also yields "emailFailed"
				// because isEmailError is true.
				result = "emailFailed";
				isEmailError = true;
				e.printStackTrace();
				setEmailResponseResult(SEND_EMAIL_RESPONSE_RESULT_FAIL);
			}
			// Success needs both conditions. For example, if getServerIP caught an exception and
			// set the fail flag, the send mashup still runs with an empty host, but the outcome is
			// "emailFailed".
			if (!isEmailError
					&& !SEND_EMAIL_RESPONSE_RESULT_FAIL.equals(getEmailResponseResult())) {
				setEmailResponseResult(SEND_EMAIL_RESPONSE_RESULT_SUCCESS);
				result = SUCCESS;
			} else {
				setEmailResponseResult(SEND_EMAIL_RESPONSE_RESULT_FAIL);
				result = "emailFailed";
			}

			// Moves to EmailResponse, so running execute again on this state falls through both
			// branches and returns "".
			setMessageType(SEND_EMAIL_RESPONSE);
		}

		return result;
	}

	private Element getItemDetails() throws WCMashupHelper.CannotBuildInputException {

		// With no unit of measure, the query type is set to VOID before the itemDetails mashup is
		// prepared, so the value is in place when that input is built.
		if (YFCCommon.isVoid(getUnitOfMeasure())) {
			setUnitOfMeasureQryType(UNIT_OF_MEASURE_QRYTYPE_VOID);
		}

		Element itemDetailEle = prepareAndInvokeMashup(ITEM_DETAILS_MASHUP_ID);
		return itemDetailEle;

	}

	/**
	 * 
	 * Retrieve Server Port value from the rules returned by the
	 * getServerPort mashup
	 * 
	 */
	public String getServerPort() {

		// The port is the RuleSetValue attribute of the Rules child of the mashup output root. It
		// stays "" if anything fails.
		String serverPort = "";
		try {
			Element mashupInput_port = WCMashupHelper.getMashupInput(
					GET_SERVER_PORT_MASHUP_ID, wcContext);
			Document serverPortOutDoc = invokeMashup(
					GET_SERVER_PORT_MASHUP_ID, mashupInput_port)
					.getOwnerDocument();
			// If the Rules child is absent, getAttribute on the null result throws, and the catch
			// marks the send as failed.
			if (serverPortOutDoc != null) {
				Element serverPortElement = serverPortOutDoc
						.getDocumentElement();
				Element rulesElement = SCXmlUtils.getChildElement(
						serverPortElement, "Rules");
				serverPort = rulesElement.getAttribute("RuleSetValue");
			}

		} catch (Exception e) {
			e.printStackTrace();
			setEmailResponseResult(SEND_EMAIL_RESPONSE_RESULT_FAIL);
		}
		return serverPort;
	}

	/**
	 * 
	 * Retrieve Server IP value from the rules returned by the getServerIP
	 * mashup
	 * 
	 */
	public String getServerIP() {

		// Same approach as getServerPort, but it uses the getServerIP mashup. It returns "" and
		// sets the fail flag on any exception.
		String serverIP = "";
		try {

			Element mashupInput_IP = WCMashupHelper.getMashupInput(
					GET_SERVER_IP_MASHUP_ID, wcContext);
			Document serverIPOutDoc = invokeMashup(GET_SERVER_IP_MASHUP_ID,
					mashupInput_IP).getOwnerDocument();
			if (serverIPOutDoc != null) {
				Element serverIPElement = serverIPOutDoc.getDocumentElement();
				Element rulesElement = SCXmlUtils.getChildElement(
						serverIPElement, "Rules");
				serverIP = rulesElement.getAttribute("RuleSetValue");
			}

		} catch (Exception e) {
			e.printStackTrace();
			setEmailResponseResult(SEND_EMAIL_RESPONSE_RESULT_FAIL);

		}

		return serverIP;
	}

	/**
	 * Prepares input document for emailItemDetails mashup.
	 * 
	 * @param serverPort
	 *            String containing the serverPort value to which the Mail would
	 *            be sent.
	 * @param serverIP
	 *            String containing the serverIP value to which the Mail would
	 *            be sent.
	 * @param itemDetailsEle
	 *            Element containing the item details
	 * @param wcContext
	 *            Context Object is passed to this call.
	 * @return Element containing the input document.
	 */
	public Element prepareInputDocToSendMail(String serverPort,
			String serverIP, Element itemDetailsEle, IWCContext wcContext) {

		Map<String, String> valueMap = new HashMap<String, String>();
		Element inputEle = null;
		String toAddress = getToAddress();
		String ccAddress = getCcAddress();

		if (itemDetailsEle != null) {
			ArrayList<Element> itemsList = SCXmlUtils.getChildren(
					itemDetailsEle, "Item");

			// Rewrites each Item child of the passed element in place, so the caller's element now
			// carries the links.
			for (Iterator itr = itemsList.iterator(); itr.hasNext();) {
				Element itemEl = (Element) itr.next();

				if (null != itemEl) {

					String itemid = itemEl.getAttribute("ItemID");
					String unit = itemEl.getAttribute("UnitOfMeasure");
					StringBuffer itemUrl = getWCContext().getSCUIContext()
							.getRequest().getRequestURL();
					String contextPath = getWCContext().getSCUIContext()
							.getRequest().getContextPath();
					String itemhref = itemUrl
							.substring(0, itemUrl.indexOf(contextPath)
									+ contextPath.length());
					itemhref = itemhref + "/catalog/itemDetails.action?sfId="+getWCContext().getStorefrontId()+"&itemID=" + itemid
							+ "&unitOfMeasure=" + unit;

					// The ItemID attribute becomes "X  (link)", with two spaces before the
					// parenthesis, so the mail shows the ID followed by its page link.
					itemEl.setAttribute("ItemID", itemid + "  (" + itemhref
							+ ")");
				}
			}
		}

		// Keys are paths into the SendMail input. Values filled here override those places in the
		// input that getMashupInput builds. fromAddress is read from the field, while the to and
		// cc addresses come from the getters above.
		valueMap.put("/SendMail/MessageHeader/@MailHost", serverIP);
		valueMap.put("/SendMail/MessageHeader/@MailPort", serverPort);
		valueMap.put("/SendMail/MessageHeader/@SubjectText", "Item Details Mail");
		valueMap.put("/SendMail/MessageHeader/@FromAddress", fromAddress);
		valueMap.put("/SendMail/MessageHeader/ToAddresses/ToAddress/@EmailID",
				toAddress);
		valueMap.put("/SendMail/MessageHeader/CCAddresses/CCAddress/@EmailID",
				ccAddress);

		try {

			inputEle = WCMashupHelper.getMashupInput(
					SEND_ITEM_DETAILS_EMAIL_MASHUP_ID, valueMap, wcContext);

			if (inputEle != null) {
				// Appends a deep copy of the item details under every MessageDetail child.
				// importNode is needed because the details belong to another DOM document.
				ArrayList<Element> nodePaymentTypeList = SCXmlUtils
						.getChildren(inputEle, "MessageDetail");
				Iterator<Element> iter = nodePaymentTypeList.iterator();
				while (iter.hasNext()) {
					Element oNode = iter.next();
					Node tempNode = oNode.getOwnerDocument().importNode(
							itemDetailsEle, true);
					oNode.appendChild(tempNode);
				}

			}

		} catch (Exception e) {
			// On failure the fail flag is set, and whatever inputEle holds, possibly null, is
			// returned to execute.
			e.printStackTrace();
			setEmailResponseResult(SEND_EMAIL_RESPONSE_RESULT_FAIL);
		}
		return inputEle;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getEmailResponseResult() {
		return emailResponseResult;
	}

	public void setEmailResponseResult(String emailResponseResult) {
		this.emailResponseResult = emailResponseResult;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	/**
	 * Holds VOID once getItemDetails has seen an empty unit of measure; otherwise it keeps the
	 * value that was set.
	 */
	public String getUnitOfMeasureQryType() {
		return unitOfMeasureQryType;
	}

	public void setUnitOfMeasureQryType(String unitOfMeasureQryType) {
		this.unitOfMeasureQryType = unitOfMeasureQryType;
	}

	public String getEmailItemURL() {
		return emailItemURL;
	}

	public void setEmailItemURL(String emailItemURL) {
		this.emailItemURL = emailItemURL;
	}

}
