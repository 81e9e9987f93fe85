// Stand-in for the UI framework's mashup registry: the loaded mashup definitions by id.
package com.obbenor.ui.web.framework.mashup;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

public class SCUIMashupRegistry {

    private final Map<String, SCUIMashupMetaData> mashups = new ConcurrentHashMap<String, SCUIMashupMetaData>();

    // A later file defining the same id replaces the earlier definition.
    public void register(Element mashup) {
        mashups.put(mashup.getAttribute("id"), new SCUIMashupMetaData(mashup));
    }

    public SCUIMashupMetaData getMashupMetaData(String mashupId) {
        SCUIMashupMetaData md = mashups.get(mashupId);
        if (md == null) {
            throw new SCUIException("Unknown mashup id: " + mashupId);
        }
        return md;
    }

    // The mashup's API element; a mashup without one uses the API of the mashup its mashupRef names.
    public Element getApi(String mashupId) {
        Element mashup = getMashupMetaData(mashupId).getMashupElement();
        Element api = SCXmlUtils.getChildElement(mashup, "API");
        Element ref = SCXmlUtils.getChildElement(mashup, "mashupRef");
        if (api == null && ref != null) {
            api = SCXmlUtils.getChildElement(getMashupMetaData(ref.getAttribute("id")).getMashupElement(), "API");
        }
        if (api == null) {
            throw new SCUIException("Mashup " + mashupId + " has no API");
        }
        return api;
    }
}
