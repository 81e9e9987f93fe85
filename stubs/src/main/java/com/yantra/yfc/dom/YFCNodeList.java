// Stand-in for the platform's node list: wraps an org.w3c.dom.NodeList.
package com.yantra.yfc.dom;

import org.w3c.dom.NodeList;

public class YFCNodeList {

    private final NodeList list;

    YFCNodeList(NodeList list) {
        this.list = list;
    }

    public int getLength() {
        return list.getLength();
    }

    public YFCNode item(int i) {
        return YFCNode.wrap(list.item(i));
    }
}
