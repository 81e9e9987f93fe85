/*
 * Runs the action's configured mashups and keeps the output only when exactly one mashup id is
 * configured, exposing that element as the attribute group list.
 */
package com.obbenor.webchannel.catalog;

import com.obbenor.webchannel.core.WCMashupAction;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class AttributePickerAction extends WCMashupAction {
	Element m_AttributeGroupListElement = null;

	public String execute() {
		return "success";
	}

	public String getAttributeGroupList() {
		Element outElem = null;

		try {
			Map<String, Element> returnedMashupOutputMap = this.prepareAndInvokeMashups();
			Set<String> mashupIds = this.getMashupIds();
			// Zero or several ids, a missing output, or any exception all give "error".
			if (!mashupIds.isEmpty() && mashupIds.size()==1) {
				String mashupID = mashupIds.iterator().next();
				outElem = returnedMashupOutputMap.get(mashupID);
			} 
			

			if (outElem == null) {
				return "error";
			}
			
			m_AttributeGroupListElement = outElem;
			return "success";

		} catch (Exception e) {
			return "error";
		}

	}

	public Element getAttributeGroupListElement() {
		return m_AttributeGroupListElement;
	}
}
