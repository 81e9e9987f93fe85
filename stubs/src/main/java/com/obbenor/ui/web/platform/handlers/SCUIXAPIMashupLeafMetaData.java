// Stand-in for the UI framework's metadata of one mashup in a multi-mashup call.
package com.obbenor.ui.web.platform.handlers;

import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;

// The namespaces, endpoint and definition are the registry's; a leaf needs only its mashup id.
public class SCUIXAPIMashupLeafMetaData {

    private final String mashupId;

    public SCUIXAPIMashupLeafMetaData(String mashupId, String inputNS, String outputNS, String endpoint, SCUIMashupMetaData mashupMetaData) {
        this.mashupId = mashupId;
    }

    public String getMashupId() {
        return mashupId;
    }
}
