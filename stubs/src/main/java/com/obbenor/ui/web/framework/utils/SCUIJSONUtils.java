// Stand-in for the UI framework's JSON conversion: XML to and from json-lib objects.
package com.obbenor.ui.web.framework.utils;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

// An element becomes {"Tag": {attributes..., "Child": {...}}}; repeated children become an array.
public class SCUIJSONUtils {

    public static String getJSONFromXML(Element element, SCUIContext ctx) {
        return getJSONObjectFromXML(element, ctx).toString();
    }

    public static String getJSONFromXML(Document document, SCUIContext ctx) {
        return getJSONFromXML(document.getDocumentElement(), ctx);
    }

    public static JSONObject getJSONObjectFromXML(Element element, SCUIContext ctx) {
        JSONObject json = new JSONObject();
        json.put(element.getNodeName(), toJSON(element));
        return json;
    }

    public static JSONObject getJSONObjectFromXML(Document document, SCUIContext ctx) {
        return getJSONObjectFromXML(document.getDocumentElement(), ctx);
    }

    // The JSON object becomes the root element <root-name>: objects are child elements, arrays
    // repeated child elements, other values attributes.
    public static Document getXmlFromJSON(String json) {
        Document doc = SCXmlUtils.createDocument("root-name");
        toXML(JSONObject.fromObject(json), doc.getDocumentElement());
        return doc;
    }

    private static JSONObject toJSON(Element element) {
        JSONObject json = new JSONObject();
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            json.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        for (Element child : SCXmlUtils.getChildren(element, null)) {
            json.accumulate(child.getNodeName(), toJSON(child));
        }
        return json;
    }

    private static void toXML(JSONObject json, Element element) {
        for (Iterator<?> it = json.keys(); it.hasNext();) {
            String key = (String) it.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                for (Object item : (JSONArray) value) {
                    Element child = SCXmlUtils.createChild(element, key);
                    if (item instanceof JSONObject) {
                        toXML((JSONObject) item, child);
                    } else {
                        child.setTextContent(String.valueOf(item));
                    }
                }
            } else if (value instanceof JSONObject) {
                toXML((JSONObject) value, SCXmlUtils.createChild(element, key));
            } else {
                element.setAttribute(key, String.valueOf(value));
            }
        }
    }
}
