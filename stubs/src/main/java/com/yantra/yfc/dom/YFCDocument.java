// Stand-in for the platform's XML document wrapper: a thin layer over org.w3c.dom.Document.
package com.yantra.yfc.dom;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.yfc.util.YFCDataTypeRepository;

import org.w3c.dom.Document;

public class YFCDocument {

    private final Document doc;

    public YFCDocument(Document doc) {
        this.doc = doc;
    }

    public static YFCDocument createDocument(String rootName) {
        return new YFCDocument(SCXmlUtils.createDocument(rootName));
    }

    // Quantities are doubles when the Quantity data type carries decimal digits.
    public static boolean isDoubleQuantity() {
        YFCDataTypeRepository.DataType t = YFCDataTypeRepository.getInstance().getDBDataType("Quantity");
        return t != null && t.getDecimalDigits() > 0;
    }

    public Document getDocument() {
        return doc;
    }

    public YFCElement getDocumentElement() {
        return doc.getDocumentElement() == null ? null : new YFCElement(doc.getDocumentElement());
    }

    public String toString() {
        return SCXmlUtils.getString(doc);
    }
}
