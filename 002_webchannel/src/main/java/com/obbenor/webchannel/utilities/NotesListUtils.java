package com.obbenor.webchannel.utilities;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NotesListUtils {
	private static final Logger log = Logger.getLogger(NotesListUtils.class);
	
	public static List<Element> getListOfEndUserVisibleNotes(Element xapiOutput, String xpathToNoteElement) {
		//a generic utility class that could be used by any storefront to fetch a list of Note elements, 
		// based on the XPath pointing to the Note/NoteLine element
		
		List<Element> noteElements = new ArrayList<Element>();
		try {
			NodeList noteLines = (NodeList)XMLUtilities.evaluate(xpathToNoteElement, xapiOutput, XPathConstants.NODESET);
			int length = noteLines.getLength();
			// Nodes are walked from last to first, so the result is in reverse document order.
			for (int i = length -1; i>=0; i--){
				Element currNode = (Element)noteLines.item(i);
				String visibleFlag = currNode.getAttribute("VisibleToAll");
				String contactUser = currNode.getAttribute("ContactUser");
log.info("visibleFlag-->"+visibleFlag);
log.info("contactUser -->"+contactUser);

				// Notes are kept unless VisibleToAll is "N" in any case or ContactUser is exactly
				// "SYSTEM"; a missing attribute reads as empty and keeps the note.
				if (!visibleFlag.equalsIgnoreCase("N") && !contactUser.equals("SYSTEM")){
					noteElements.add(currNode);					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noteElements;
	}
}
