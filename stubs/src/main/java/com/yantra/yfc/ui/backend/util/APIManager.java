// Stand-in for the platform's API manager: holds the exception an API call fails with.
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class APIManager {

    // An API failure around <Errors><Error ErrorCode="..." ErrorDescription="..."/></Errors>.
    public static class XMLExceptionWrapper extends RuntimeException {

        private final Document errors;

        public XMLExceptionWrapper(Document errors) {
            super(firstDescription(errors));
            this.errors = errors;
        }

        private static String firstDescription(Document errors) {
            NodeList list = errors.getElementsByTagName("Error");
            return list.getLength() == 0 ? null : ((Element) list.item(0)).getAttribute("ErrorDescription");
        }

        public YFCElement getXML() {
            return new YFCDocument(errors).getDocumentElement();
        }
    }
}
