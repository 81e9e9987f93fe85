// Stand-in for the platform's console binding "xml:[namespace:]/Root/Child/@Attribute".
package com.yantra.yfc.ui.util;

import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

public class XMLBinding {

    private final String binding;
    private final String namespace;
    private final List<String> elements = new ArrayList<String>();
    private String attribute;

    public XMLBinding(String binding) {
        this.binding = binding;
        int slash = binding.indexOf('/');
        namespace = slash > 5 ? binding.substring(4, slash - 1) : "";
        for (String step : binding.substring(slash + 1).split("/")) {
            if (step.startsWith("@")) {
                attribute = step.substring(1);
            } else if (step.length() > 0) {
                elements.add(step);
            }
        }
    }

    public static boolean isXMLBinding(String s) {
        return s != null && s.startsWith("xml:");
    }

    // The named XML the binding reads; without a namespace, the XML named after its root element.
    public String getNamespace() {
        return namespace.length() > 0 ? namespace : elements.isEmpty() ? "" : elements.get(0);
    }

    public String getAttribute() {
        return attribute;
    }

    // Walks the element steps below the root, creating missing ones when asked.
    public YFCElement getTargetElement(YFCElement root, boolean create) {
        YFCElement e = root;
        for (int i = 1; e != null && i < elements.size(); i++) {
            YFCElement child = e.getChildElement(elements.get(i));
            e = child == null && create ? e.createChild(elements.get(i)) : child;
        }
        return e;
    }

    public String toString() {
        return binding;
    }
}
