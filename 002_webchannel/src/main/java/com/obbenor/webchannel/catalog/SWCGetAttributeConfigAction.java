/*
 * Extends the XAPI mashup action with a massageOutput override that returns the mashup's output
 * element unchanged.
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SWCGetAttributeConfigAction extends SCUIXAPIMashupAction
{
	private static final long serialVersionUID = 1L;

	protected Element massageOutput(Element output, SCUIContext uiContext)
	{
		// Gathers every Attribute descendant of the output; the loop below reads only the list's
		// length and alters nothing.
		NodeList nl = output.getElementsByTagName("Attribute");
		for(int i=0; i<nl.getLength(); i++)
		{
			//Do Nothing
		}
		return output;
	}
	

	
}
