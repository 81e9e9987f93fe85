// Stand-in for the platform's binding reader: finds the element a console binding points at.
package com.yantra.yfc.ui.util;

import com.yantra.yfc.dom.YFCElement;

public class XMLPeon {

    private final XMLBinding binding;

    public XMLPeon(String binding) {
        this.binding = new XMLBinding(binding);
    }

    public XMLBinding getBinding() {
        return binding;
    }

    public YFCElement getTargetElement(YFCElement root) {
        return binding.getTargetElement(root, false);
    }
}
