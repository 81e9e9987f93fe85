/*
 * Starts the resource type extension point on an empty ResourceTypes document and checks what the
 * swc application adds: four child resource types, the APPLICATION parent of the first entry, and
 * four swc resource types under those children that cannot be added to a menu.
 */
package com.obbenor.webchannel.backend.initializer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.ycp.core.YCPExtensionPointRegistry;
import com.yantra.ycp.ui.backend.YCPBackendUtils;
import com.yantra.yfc.dom.YFCDocument;

public class SWCExtensionPointInitializerTest {

    /**
     * Values come in document order; with swcOnly, elements whose ApplicationCode is not swc are
     * skipped, so entries of other applications do not change the lists compared.
     */
    private static List<String> attrs(NodeList nodes, String name, boolean swcOnly) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (!swcOnly || "swc".equals(e.getAttribute("ApplicationCode"))) {
                values.add(e.getAttribute(name));
            }
        }
        return values;
    }

    @Test
    public void theServerStartRegistersSwcWhoseResourceTypesComeWithTheExtensionPoint() {
        YFSContext env = new YFSContext();
        assertEquals("Webchannel", YCPBackendUtils.getAppName("swc"));
        YFCDocument doc = YFCDocument.createDocument("ResourceTypes");
        YCPExtensionPointRegistry.getInstance().contribute(env, "YCP_RESOURCE_TYPE_EP", doc);
        Element root = doc.getDocument().getDocumentElement();
        List<String> types = Arrays.asList("SWC_GENERAL", "SWC_CATALOG_MANAGEMENT", "SWC_ORDER_MANAGEMENT", "SWC_PROFILE_MANAGER");
        assertEquals(types, attrs(root.getElementsByTagName("ChildResourceType"), "Name", false));
        assertEquals("APPLICATION", ((Element) root.getFirstChild()).getAttribute("ParentResourceType"));
        // The i-th swc ResourceType hangs under the i-th child type, so both the count and the
        // order must match.
        assertEquals(types, attrs(root.getElementsByTagName("ResourceType"), "ParentResourceType", true));
        assertEquals(Arrays.asList("N", "N", "N", "N"), attrs(root.getElementsByTagName("ResourceType"), "CanBeAddedToMenu", true));
    }
}
