/*
 * Adds the webchannel's resource types to a document handed in as the context object. contribute
 * casts that context to YFCDocument and appends five ResourceType children under its root. The
 * first places four SWC child types under the APPLICATION parent, and each of the other four
 * describes one of those children with the "swc" application code and fixed flags. When debug
 * logging is on, the resulting root element is logged.
 */
package com.obbenor.webchannel.backend.initializer.extensions.impl;

import com.yantra.shared.ycp.YCPExtension;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.apache.log4j.Logger;

public class SWCResourceTypeExtensionImpl implements YCPExtension {

	private static final Logger log = Logger.getLogger(SWCResourceTypeExtensionImpl.class);
	
	@Override
	public void contribute(YFSContext oEnv, String extensionPoint, Object context) {

		// A context that is not a YFCDocument fails this cast with a ClassCastException, and a
		// null context fails at getDocumentElement; oEnv and extensionPoint are not used.
		YFCDocument resourceTypeDoc = (YFCDocument)context;
		
		YFCElement resourceTypesElem = resourceTypeDoc.getDocumentElement(); 
		
		// This entry only links APPLICATION to the four SWC types through ChildResourceType
		// elements and carries no ApplicationCode or flags of its own.
		YFCElement resourceTypeElem = resourceTypesElem.createChild("ResourceType");

		resourceTypeElem.setAttribute("ParentResourceType", "APPLICATION");
		YFCElement childGeneralElem = resourceTypeElem.createChild("ChildResourceType");
		childGeneralElem.setAttribute("Name", "SWC_GENERAL");
			
		YFCElement childCatalogElem = resourceTypeElem.createChild("ChildResourceType");
		childCatalogElem.setAttribute("Name", "SWC_CATALOG_MANAGEMENT");
		
		YFCElement childOrderElem = resourceTypeElem.createChild("ChildResourceType");
		childOrderElem.setAttribute("Name", "SWC_ORDER_MANAGEMENT");
		
		YFCElement childProfileElem = resourceTypeElem.createChild("ChildResourceType");
		childProfileElem.setAttribute("Name", "SWC_PROFILE_MANAGER");
		
		
		// Each of the four blocks from here on describes one child listed above, and its
		// ParentResourceType equals that child's Name, here SWC_GENERAL; a new type needs both a
		// ChildResourceType entry and a block like this.
		YFCElement resourceTypeGenElem = resourceTypesElem.createChild("ResourceType");
		resourceTypeGenElem.setAttribute("ParentResourceType", "SWC_GENERAL");
		resourceTypeGenElem.setAttribute("ApplicationCode", "swc");
		resourceTypeGenElem.setAttribute("ResourceTypeDesc", "SWC_GENERAL");
		resourceTypeGenElem.setAttribute("ResourceTypePluralDesc", "SWC_GENERAL");
		// The four blocks differ only in the name used for ParentResourceType and both
		// descriptions; all set CanBeAddedToMenu to N and IsPermissionControlled to Y.
		resourceTypeGenElem.setAttribute("CanBeAddedToMenu", "N");
		resourceTypeGenElem.setAttribute("IsPermissionControlled", "Y");
		
		
		YFCElement resourceTypeCatElem = resourceTypesElem.createChild("ResourceType");
		resourceTypeCatElem.setAttribute("ParentResourceType", "SWC_CATALOG_MANAGEMENT");
		resourceTypeCatElem.setAttribute("ApplicationCode", "swc");
		resourceTypeCatElem.setAttribute("ResourceTypeDesc", "SWC_CATALOG_MANAGEMENT");
		resourceTypeCatElem.setAttribute("ResourceTypePluralDesc", "SWC_CATALOG_MANAGEMENT");
		resourceTypeCatElem.setAttribute("CanBeAddedToMenu", "N");
		resourceTypeCatElem.setAttribute("IsPermissionControlled", "Y");
		
		
		YFCElement resourceTypeOmElem = resourceTypesElem.createChild("ResourceType");
		resourceTypeOmElem.setAttribute("ParentResourceType", "SWC_ORDER_MANAGEMENT");
		resourceTypeOmElem.setAttribute("ApplicationCode", "swc");
		resourceTypeOmElem.setAttribute("ResourceTypeDesc", "SWC_ORDER_MANAGEMENT");
		resourceTypeOmElem.setAttribute("ResourceTypePluralDesc", "SWC_ORDER_MANAGEMENT");
		resourceTypeOmElem.setAttribute("CanBeAddedToMenu", "N");
		resourceTypeOmElem.setAttribute("IsPermissionControlled", "Y");
		
		
		// Nothing checks for entries already present in the document, so each call to contribute
		// appends another full set of five.
		YFCElement resourceTypePmElem = resourceTypesElem.createChild("ResourceType");
		resourceTypePmElem.setAttribute("ParentResourceType", "SWC_PROFILE_MANAGER");
		resourceTypePmElem.setAttribute("ApplicationCode", "swc");
		resourceTypePmElem.setAttribute("ResourceTypeDesc", "SWC_PROFILE_MANAGER");
		resourceTypePmElem.setAttribute("ResourceTypePluralDesc", "SWC_PROFILE_MANAGER");
		resourceTypePmElem.setAttribute("CanBeAddedToMenu", "N");
		resourceTypePmElem.setAttribute("IsPermissionControlled", "Y");
		
		// The guard skips building the message, which concatenates the whole root element as a
		// string, when debug output is off.
		if (log.isDebugEnabled()){
			log.debug("---SWCResourceTypeExtensionImpl \n"+resourceTypesElem);
		}
		
		

	}

}
