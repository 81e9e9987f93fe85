/*
 * Derives UI-binding data for an item attribute from its XML description. createBinding appends an
 * ItemAssignedValueList under the item attribute element. It fills that list from the explicit
 * AssignedValueList entries or, when there are none, from the attribute's allowed values flagged
 * as default. createField picks a widget kind for an Attribute element and writes it, with
 * ModifyPopUP, as attributes on that same element. Both methods change the DOM passed in and
 * return nothing.
 */
package com.obbenor.webchannel.sbc.common.util;

import com.obbenor.framework.utils.SCXmlUtils;

import java.util.Iterator;

import org.w3c.dom.Element;

public class SBCAttributeUtils {

	/**
	 * itemAttributeElem must hold an Attribute child, whose DataType is read without a null check,
	 * and an AssignedValueList child; the new list is appended before either source is walked.
	 */
	public static void createBinding(Element itemAttributeElem){
		Element attributeElem = SCXmlUtils.getChildElement(itemAttributeElem, "Attribute");
		String sDataType = attributeElem.getAttribute("DataType");
		Element itemAssignedValueListElem = SCXmlUtils.createChild(itemAttributeElem, "ItemAssignedValueList");

		Element assignedValueListElem = SCXmlUtils.getChildElement(itemAttributeElem, "AssignedValueList");
        Iterator assignedValueIterator = SCXmlUtils.getChildren(assignedValueListElem);

        // If there are any assigned values then no need to default it with defaulted allowedvalues
        if (assignedValueIterator.hasNext()) {
        	while (assignedValueIterator.hasNext()){
        		Element assignedValueElem = (Element)assignedValueIterator.next();
        		Element itemAssignedValueElem = SCXmlUtils.createChild(itemAssignedValueListElem, "ItemAssignedValue");
        		// Each assigned value yields one ItemAssignedValue, filled through
        		// SCXmlUtils.setAttributes from the source element and the new one.
        		SCXmlUtils.setAttributes(assignedValueElem, itemAssignedValueElem);
        	}
        }else{
        	// Only reached when AssignedValueList has no children; the allowed values come from
        	// the nested Attribute element, not from the item attribute itself.
        	Element computedAttributeAllowedValueListElem = SCXmlUtils.getChildElement(attributeElem, "AttributeAllowedValueList");
            Iterator allowedValuesIterator = SCXmlUtils.getChildren(computedAttributeAllowedValueListElem);

        	while (allowedValuesIterator.hasNext()){
        		Element allowedValueElem = (Element)allowedValuesIterator.next();
        		// Only entries whose IsDefaultValue is exactly "Y" are used; several defaults give
        		// several ItemAssignedValue elements, and no default leaves the list empty.
        		if (allowedValueElem.getAttribute("IsDefaultValue").equals("Y")){
            		Element itemAssignedValueElem = SCXmlUtils.createChild(itemAssignedValueListElem, "ItemAssignedValue");
            		SCXmlUtils.setAttributes(allowedValueElem, itemAssignedValueElem);
            		// Numeric types also get the raw Value string in a typed slot, INTEGER in
            		// IntegerValue and DECIMAL in DoubleValue; other types keep only what
            		// setAttributes filled in.
            		if(sDataType.equals("INTEGER"))
            			SCXmlUtils.setAttribute(itemAssignedValueElem, "IntegerValue", SCXmlUtils.getAttribute(allowedValueElem, "Value"));
            		else if(sDataType.equals("DECIMAL"))
            			SCXmlUtils.setAttribute(itemAssignedValueElem, "DoubleValue", SCXmlUtils.getAttribute(allowedValueElem, "Value"));
        		}
        	}
        }
	}
	
	public static void createField(Element attributeElem){
		String sDataType = attributeElem.getAttribute("DataType");
		// sModifyPopUP is never reassigned, so ModifyPopUP is always written as an empty string.
		String sModifyPopUP="", sCreateField="";
        // The branches are tested in order, so a ReferenceName or a DerivedFromAttributeKey forces
        // TextBox whatever the DataType.
        Element eAttributeReference = SCXmlUtils.getChildElement(attributeElem, "AttributeReference");
        if ((eAttributeReference !=null) && SCXmlUtils.hasAttribute(eAttributeReference, "ReferenceName")) {
        	sCreateField = "TextBox";
        } else if(SCXmlUtils.hasAttribute(attributeElem, "DerivedFromAttributeKey")){
        	sCreateField = "TextBox";
        }else if(sDataType.equals("BOOLEAN")){
        	sCreateField= "CheckBox";
        }
        else if(sDataType.equals("TEXT")){
        	if (SCXmlUtils.getBooleanAttribute(attributeElem, "IsAllowedValueDefined"))
        		sCreateField= "COMBO";
        	else
        	{
        		// Text without allowed values is sized by AllowedValueLength: 30 gives TextBox, 31
        		// gives TextArea.
        		if (SCXmlUtils.getDoubleAttribute(attributeElem, "AllowedValueLength") <= 30)
        			sCreateField = "TextBox";
        		else
        			sCreateField = "TextArea";
        	}
        }
        else if(sDataType.equals("INTEGER") || sDataType.equals("DECIMAL"))
        {
       		sCreateField = "TextBox";

        }
        // A DataType that matches no branch leaves CreateField as an empty string.
        attributeElem.setAttribute("CreateField", sCreateField);
        attributeElem.setAttribute("ModifyPopUP", sModifyPopUP);
	}
}
