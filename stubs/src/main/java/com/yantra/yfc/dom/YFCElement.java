// Stand-in for the platform's XML element wrapper: a thin layer over org.w3c.dom.Element.
package com.yantra.yfc.dom;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.yfc.core.YFCIterable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class YFCElement extends YFCNode {

    YFCElement(Element e) {
        super(e);
    }

    public Element getDOMNode() {
        return (Element) node;
    }

    public YFCElement createChild(String name) {
        return new YFCElement(SCXmlUtils.createChild(getDOMNode(), name));
    }

    public String getAttribute(String name) {
        return getDOMNode().getAttribute(name);
    }

    public boolean getBooleanAttribute(String name) {
        return SCXmlUtils.getBoolean(getAttribute(name));
    }

    public void setAttribute(String name, String value) {
        getDOMNode().setAttribute(name, value);
    }

    public void setAttribute(String name, int value) {
        setAttribute(name, String.valueOf(value));
    }

    public void removeAttribute(String name) {
        getDOMNode().removeAttribute(name);
    }

    public YFCElement getChildElement(String name) {
        Element e = SCXmlUtils.getChildElement(getDOMNode(), name);
        return e == null ? null : new YFCElement(e);
    }

    public YFCIterable<YFCElement> getChildren() {
        return getChildren(null);
    }

    public YFCIterable<YFCElement> getChildren(String name) {
        List<YFCElement> list = new ArrayList<YFCElement>();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                list.add(new YFCElement((Element) n));
            }
        }
        return new YFCIterable<YFCElement>(list);
    }

    public YFCNodeList getChildNodes() {
        return new YFCNodeList(node.getChildNodes());
    }

    public YFCNodeList getElementsByTagName(String name) {
        return new YFCNodeList(getDOMNode().getElementsByTagName(name));
    }

    public void removeChild(YFCNode child) {
        node.removeChild(child.node);
    }

    // Appends a deep copy of the element (which may belong to another document) as a child.
    public YFCElement importNode(YFCElement e) {
        return new YFCElement(SCXmlUtils.importElement(getDOMNode(), e.getDOMNode()));
    }

    public String getString() {
        return SCXmlUtils.getString(getDOMNode());
    }

    public String toString() {
        return getString();
    }
}
