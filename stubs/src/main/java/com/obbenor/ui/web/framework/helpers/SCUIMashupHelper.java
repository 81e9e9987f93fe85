// Stand-in for the UI framework's mashup helper: loads mashup files and runs a mashup's API on the commerce server.
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupRegistry;
import com.yantra.interop.japi.YIFClientFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class SCUIMashupHelper {

    private static final SCUIMashupRegistry registry = new SCUIMashupRegistry();

    // Registers every <mashup id="..."> child of the file's root element.
    public static void loadMashupXml(String webappPath, ServletContext servletContext) {
        InputStream in = servletContext.getResourceAsStream(webappPath);
        if (in == null) {
            throw new SCUIException("Mashup file not found: " + webappPath);
        }
        Document doc;
        try {
            doc = SCXmlUtils.createFromStream(in);
        } catch (IllegalArgumentException e) {
            throw new SCUIException("Cannot read mashup file " + webappPath, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing was lost: the file is read already
            }
        }
        for (Element mashup : SCXmlUtils.getChildren(doc.getDocumentElement(), "mashup")) {
            registry.register(mashup);
        }
    }

    public static SCUIMashupRegistry getMashupRegistry(SCUIContext ctx) {
        return registry;
    }

    // Calls the API the mashup names with the input as its document and returns the output's root
    // element, trimmed to the mashup's Template when it has one. Server errors pass through as
    // APIManager.XMLExceptionWrapper.
    public static Object invokeMashup(String mashupId, Object input, SCUIContext ctx) {
        Element api = registry.getApi(mashupId);
        Element in = input instanceof Document ? ((Document) input).getDocumentElement() : (Element) input;
        Document inDoc = in == in.getOwnerDocument().getDocumentElement() ? in.getOwnerDocument() : SCXmlUtils.getCopy(in).getOwnerDocument();
        Element out = YIFClientFactory.getInstance().invoke(api.getAttribute("Name"), inDoc).getDocumentElement();
        Element template = SCXmlUtils.getFirstChildElement(SCXmlUtils.getChildElement(api, "Template"));
        if (template != null) {
            trim(out, template);
        }
        return out;
    }

    public static Object invokeMashup(String mashupId, String applicationId, Object input, SCUIContext ctx) {
        return invokeMashup(mashupId, input, ctx);
    }

    // Keeps the attributes and child elements the template names; a template element without
    // attributes keeps all of them.
    private static void trim(Element out, Element template) {
        if (template.getAttributes().getLength() > 0) {
            NamedNodeMap attrs = out.getAttributes();
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                String name = attrs.item(i).getNodeName();
                if (!template.hasAttribute(name)) {
                    out.removeAttribute(name);
                }
            }
        }
        for (Element child : SCXmlUtils.getChildren(out, null)) {
            Element t = SCXmlUtils.getChildElement(template, child.getNodeName());
            if (t == null) {
                out.removeChild(child);
            } else {
                trim(child, t);
            }
        }
    }
}
