// Stand-in for the server's extension-point registry: the extensions registered at each extension point.
package com.yantra.ycp.core;

import com.yantra.shared.ycp.YCPExtension;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YCPExtensionPointRegistry {

    private static final YCPExtensionPointRegistry instance = new YCPExtensionPointRegistry();

    private final Map<String, List<YCPExtension>> extensions = new HashMap<String, List<YCPExtension>>();

    public static YCPExtensionPointRegistry getInstance() {
        return instance;
    }

    public synchronized void registerExtension(String extensionPoint, YCPExtension extension) {
        if (!extensions.containsKey(extensionPoint)) {
            extensions.put(extensionPoint, new ArrayList<YCPExtension>());
        }
        extensions.get(extensionPoint).add(extension);
    }

    // The host's call when it asks for an extension point: each extension registered there, in
    // order, contributes to the context (for YCP_RESOURCE_TYPE_EP a resource types document).
    public void contribute(YFSContext env, String extensionPoint, Object context) {
        List<YCPExtension> list;
        synchronized (this) {
            list = extensions.containsKey(extensionPoint) ? new ArrayList<YCPExtension>(extensions.get(extensionPoint)) : new ArrayList<YCPExtension>();
        }
        for (YCPExtension ext : list) {
            ext.contribute(env, extensionPoint, context);
        }
    }

    /** Starts the server (its module initializers register their extensions) and prints the resource types
     *  document that the contributions at YCP_RESOURCE_TYPE_EP build. */
    public static void main(String[] args) {
        YFSContext env = new YFSContext();
        YFCDocument doc = YFCDocument.createDocument("ResourceTypes");
        getInstance().contribute(env, "YCP_RESOURCE_TYPE_EP", doc);
        System.out.println(doc);
    }
}
