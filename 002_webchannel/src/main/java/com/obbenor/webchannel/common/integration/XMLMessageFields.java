package com.obbenor.webchannel.common.integration;

import com.obbenor.webchannel.core.WCException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract class holding an XML request document and its authentication fields.
 *
 */
public abstract class XMLMessageFields {

    /**
     * Package-private so subclasses in this package can read the document directly as well as
     * through the accessors.
     */
    Document requestDoc                 = null;
    Element  requestDocElement          = null;
    
    public XMLMessageFields() {
    }
    
    /**
     * A null document throws NullPointerException here, after the null has already been stored by
     * setRequestDoc.
     */
    public XMLMessageFields(Document doc) {
        setRequestDoc(doc);
        // Caches the root element once; if setRequestDoc is later called alone, this element no
        // longer matches the stored document.
        setRequestDocElement(doc.getDocumentElement());
    }

    /**
     * Method to get authentication username.
     * 
     * @return authentication username.
     * @throws WCException
     */
    public abstract String getAuthUser() throws WCException;
    
    /**
     * Method to get authentication password.
     * 
     * @return authentication password.
     * @throws WCException
     */
    public abstract String getAuthPassword() throws WCException;

    /**
     * Returns the requestDoc.
     * @return Returns the requestDoc.
     */
    public Document getRequestDoc() {
        return requestDoc;
    }

    /**
     * Sets the requestDoc.
     * @param requestDoc    The requestDoc to set.
     */
    public void setRequestDoc(Document requestDoc) {
        this.requestDoc = requestDoc;
    }

    /**
     * Returns the requestDocElement.
     * @return Returns the requestDocElement.
     */
    public Element getRequestDocElement() {
        return requestDocElement;
    }

    /**
     * Sets the requestDocElement.
     * @param requestDocElement The requestDocElement to set.
     */
    public void setRequestDocElement(Element requestDocElement) {
        // Set independently of the document, so callers replacing one must replace the other to
        // keep them in step.
        this.requestDocElement = requestDocElement;
    }

}
