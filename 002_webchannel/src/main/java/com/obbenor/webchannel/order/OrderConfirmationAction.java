/*
 * Fills the confirmed-order element with a fixed sample order parsed from an inline XML string and
 * always returns SUCCESS. The order number, total, e-mail and date properties are plain bean
 * fields that execute does not fill.
 */
package com.obbenor.webchannel.order;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.webchannel.core.WCAction;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class OrderConfirmationAction extends WCAction {

	private final Logger log = Logger.getLogger(OrderConfirmationAction.class);
	private String orderNo = null;
	private double orderTotal = 0.0;
	private String emailAddress;
	private String orderDate;

	/**
	 * Holds the order root element; it stays null until execute or setConfirmOrder assigns it, and
	 * getConfirmOrder1 returns it as is.
	 */
	private Element confirmOrder = null;

	public String execute() {
		String result = SUCCESS;
		setDummyConfirmOrder();
		return result;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public double getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(double orderTotal) {
		this.orderTotal = orderTotal;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	// Sets a fixed sample order as the confirmed order
	public void setDummyConfirmOrder() {
		// The sample string is parsed by getXMLDoc, and the root element of the resulting document
		// becomes the confirmed order.
		setConfirmOrder(getXMLDoc(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
" <Order OrderHeaderKey=\"2009020215061545065\" OrderNo=\"Y000120\" "+
"CustomerEmailID=\"shopper@mail.example\" OrderDate=\"12-23-2008\">"+
"<OverallTotals GrandTotal=\"123.89\"/></Order>").getDocumentElement());
	}

	public Element getConfirmOrder1() {
		return confirmOrder;
	}

	public void setConfirmOrder(Element confirmOrder) {
		this.confirmOrder = confirmOrder;
	}

	/**
	 * Parses a string into a DOM document. Any failure, including an unsupported parser feature,
	 * is caught, its stack trace printed, and null is returned.
	 */
	public Document getXMLDoc(String xml) {
		Document doc = null;
		try {
			StringReader sr = new StringReader(xml);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Rejects any input that contains a DOCTYPE declaration; entity references further
			// down are also left unexpanded.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setValidating(false);
			dbf.setIgnoringComments(true);
			dbf.setIgnoringElementContentWhitespace(true);
			// Coalescing merges CDATA sections into the adjacent text nodes.
			dbf.setCoalescing(true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = null;
			db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(sr));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doc;
	}

	public SCXmlUtils getXmlUtils() {
		return SCXmlUtils.getInstance();
	}

}
