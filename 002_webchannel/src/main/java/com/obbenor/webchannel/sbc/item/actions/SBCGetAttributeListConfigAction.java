/*
 * Action whose only addition to its base class is post-processing: it finds the Attribute child of
 * the returned element, lets SBCAttributeUtils.createField stamp the widget kind onto it, and
 * returns the same element.
 */
package com.obbenor.webchannel.sbc.item.actions;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;
import com.obbenor.webchannel.sbc.common.util.SBCAttributeUtils;

import org.w3c.dom.Element;

public class SBCGetAttributeListConfigAction extends SCUIXAPIMashupAction {
	private static final long serialVersionUID = 1L;

    protected Element massageOutput(Element output, SCUIContext uiContext){
		Element attributeElem = SCXmlUtils.getChildElement(output, "Attribute");
		SBCAttributeUtils.createField(attributeElem);
		return output;
    }
}
