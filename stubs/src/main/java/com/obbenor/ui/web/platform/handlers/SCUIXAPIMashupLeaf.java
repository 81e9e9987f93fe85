// Stand-in for the UI framework's leaf of a multi-mashup call: one mashup's input and, after the call, its output.
package com.obbenor.ui.web.platform.handlers;

import com.obbenor.ui.web.framework.context.SCUIContext;

import org.w3c.dom.Element;

public class SCUIXAPIMashupLeaf {

    private SCUIContext uiContext;
    private Element inputElement;
    private Element outputElement;
    private SCUIXAPIMashupLeafMetaData leafMetaData;

    public SCUIContext getUiContext() {
        return uiContext;
    }

    public void setUiContext(SCUIContext uiContext) {
        this.uiContext = uiContext;
    }

    public Element getInputElement() {
        return inputElement;
    }

    public void setInputElement(Element inputElement) {
        this.inputElement = inputElement;
    }

    public Element getOutputElement() {
        return outputElement;
    }

    public void setOutputElement(Element outputElement) {
        this.outputElement = outputElement;
    }

    public void setLeafMetaData(SCUIXAPIMashupLeafMetaData leafMetaData) {
        this.leafMetaData = leafMetaData;
    }

    public String getMashupId() {
        return leafMetaData.getMashupId();
    }
}
