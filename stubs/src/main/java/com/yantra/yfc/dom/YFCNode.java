// Stand-in for the platform's XML node wrapper: a thin layer over org.w3c.dom.
package com.yantra.yfc.dom;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class YFCNode {

    final Node node;

    YFCNode(Node node) {
        this.node = node;
    }

    static YFCNode wrap(Node n) {
        return n == null ? null : n instanceof Element ? new YFCElement((Element) n) : new YFCNode(n);
    }

    public Node getDOMNode() {
        return node;
    }

    public YFCNode getFirstChild() {
        return wrap(node.getFirstChild());
    }

    public YFCNode getNextSibling() {
        return wrap(node.getNextSibling());
    }

    public String getNodeName() {
        return node.getNodeName();
    }

    public short getNodeType() {
        return node.getNodeType();
    }

    public YFCDocument getOwnerDocument() {
        return new YFCDocument(node.getOwnerDocument());
    }
}
