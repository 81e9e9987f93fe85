// Stand-in for the UI framework's mashup definition: the <mashup> element read from a mashup file.
package com.obbenor.ui.web.framework.mashup;

import org.w3c.dom.Element;

public class SCUIMashupMetaData {

    private final Element mashupElement;

    public SCUIMashupMetaData(Element mashupElement) {
        this.mashupElement = mashupElement;
    }

    public Element getMashupElement() {
        return mashupElement;
    }
}
