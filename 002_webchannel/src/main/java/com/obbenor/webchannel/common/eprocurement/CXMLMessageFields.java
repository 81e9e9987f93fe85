package com.obbenor.webchannel.common.eprocurement;

import com.obbenor.webchannel.common.integration.XMLMessageFields;
import com.obbenor.webchannel.core.WCException;
import com.obbenor.webchannel.utilities.XMLUtilities;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The fields of a cXML request the punch-out channel reads. The storefront's own values travel in a
 * SupplierPartAuxiliaryID as child elements, e.g. &lt;OrderHeaderKey&gt;, as ProcessCXMLOrderRequest reads
 * &lt;ConfigurationKey&gt;.
 */
public class CXMLMessageFields extends XMLMessageFields {

    /**
     * This is the first element under Request, whatever its name: the request the message carries.
     */
    private static final String REQUEST = "Request/*[1]";

    private String startPageURL = null;
    private boolean processStatus = false;

    public CXMLMessageFields(Document doc) {
        super(doc);
    }

    /** The sender's identity: the storefront user the buying system logs in as. */
    @Override
    public String getAuthUser() {
        return text("Header/Sender/Credential/Identity");
    }

    @Override
    public String getAuthPassword() {
        return text("Header/Sender/Credential/SharedSecret");
    }

    public String getFromIdentity() {
        return text("Header/From/Credential/Identity");
    }

    public String getToIdentity() {
        return text("Header/To/Credential/Identity");
    }

    public String getPayLoadId() {
        // The payloadID attribute of the document element; empty when it is missing.
        return getRequestDocElement().getAttribute("payloadID");
    }

    /** PunchOutSetupRequest, OrderRequest, ... */
    public String getCXMLRequestType() {
        // name() gives the element name, e.g. PunchOutSetupRequest.
        return text("name(" + REQUEST + ")");
    }

    /** PunchOutSetupResponse, OrderResponse, ... */
    public String getCXMLResponseType() {
        // Only a trailing "Request" is replaced: OrderRequest gives OrderResponse.
        return getCXMLRequestType().replaceFirst("Request$", "Response");
    }

    /** create, edit or inspect */
    public String getOperation() {
        return text(REQUEST + "/@operation");
    }

    public String getBuyerCookie() {
        return text(REQUEST + "/BuyerCookie");
    }

    /** Where the cart goes back to the buying system. */
    public String getReturnURL() {
        return text(REQUEST + "/BrowserFormPost/URL");
    }

    /** The cart an edit or inspect opens, as the punch-out order message gave it. */
    public String getOrderHeaderKey() {
        // Only the first ItemOut is read for the cart key.
        return auxiliary(REQUEST + "/ItemOut[1]/ItemID", "OrderHeaderKey");
    }

    public String getSelectedItem() {
        return text(REQUEST + "/SelectedItem/ItemID/SupplierPartID");
    }

    public String getSelectedItemUOM() {
        return auxiliary(REQUEST + "/SelectedItem/ItemID", "UnitOfMeasure");
    }

    /** The category path of an Extrinsic named SelectedCategory. */
    public String getSelectedCategory() {
        // This is the text of the Extrinsic element, trimmed.
        return text(REQUEST + "/Extrinsic[@name='SelectedCategory']");
    }

    public String getStartPageURL() {
        return startPageURL;
    }

    public void setStartPageURL(String startPageURL) {
        this.startPageURL = startPageURL;
    }

    public void setProcessStatus(boolean processStatus) {
        this.processStatus = processStatus;
    }

    /**
     * The field is first sought as a child element of SupplierPartAuxiliaryID. Failing that, the
     * auxiliary ID's text is parsed as markup, so text holding an escaped OrderHeaderKey element
     * with K1 gives K1. With no auxiliary ID the result is empty.
     */
    private String auxiliary(String itemID, String field) {
        String child = text(itemID + "/SupplierPartAuxiliaryID/" + field);
        if (child.length() > 0) {
            return child;
        }
        String aux = text(itemID + "/SupplierPartAuxiliaryID");
        // Wrapping the text in Aux gives its fields one root element.
        return aux.length() == 0 ? "" : text(XMLUtilities.getElementFromString("<Aux>" + aux + "</Aux>"), field);
    }

    /**
     * Paths are read relative to the request's document element, so they start at Header or
     * Request.
     */
    private String text(String xpath) {
        return text(getRequestDocElement(), xpath);
    }

    private static String text(Node node, String xpath) {
        try {
            // An XPath STRING result is "" when nothing matches, so missing fields read as empty,
            // never null. Values are trimmed.
            return ((String) XMLUtilities.evaluate(xpath, node, XPathConstants.STRING)).trim();
        } catch (XPathExpressionException e) {
            // The checked XPath error is wrapped in a WCException naming the path.
            throw new WCException("Cannot read " + xpath, e);
        }
    }
}
