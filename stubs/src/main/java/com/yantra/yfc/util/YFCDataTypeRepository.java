// Stand-in for the platform's data type repository: data types and attribute mappings read from datatypes.xml.
package com.yantra.yfc.util;

import com.obbenor.framework.utils.SCXmlUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class YFCDataTypeRepository {

    private static final YFCDataTypeRepository instance = new YFCDataTypeRepository();

    private final Map<String, DataType> types = new LinkedHashMap<String, DataType>();
    private final Map<String, String> attributes = new HashMap<String, String>();

    public static class DataType {
        private final String name;
        private final String type;
        private final int size;
        private final int decimalDigits;

        DataType(Element e) {
            name = e.getAttribute("Name");
            type = e.getAttribute("Type");
            size = SCXmlUtils.getIntAttribute(e, "Size", -1);
            decimalDigits = SCXmlUtils.getIntAttribute(e, "DecimalDigits", 0);
        }

        public String getName() {
            return name;
        }

        // TEXT, NUMBER, QUANTITY, AMOUNT or DATE
        public String getType() {
            return type;
        }

        public int getSize() {
            return size;
        }

        public int getDecimalDigits() {
            return decimalDigits;
        }

        public boolean isNumeric() {
            return "NUMBER".equals(type) || "QUANTITY".equals(type) || "AMOUNT".equals(type);
        }

        public String toString() {
            return name + "[" + type + " " + size + "," + decimalDigits + "]";
        }
    }

    private YFCDataTypeRepository() {
        InputStream in = YFCDataTypeRepository.class.getClassLoader().getResourceAsStream("datatypes.xml");
        Element root = SCXmlUtils.createFromStream(in).getDocumentElement();
        for (Element e : SCXmlUtils.getChildren(root, "DataType")) {
            types.put(e.getAttribute("Name"), new DataType(e));
        }
        for (Element e : SCXmlUtils.getChildren(root, "Attribute")) {
            attributes.put(e.getAttribute("Name"), e.getAttribute("DataType"));
        }
    }

    public static YFCDataTypeRepository getInstance() {
        return instance;
    }

    public DataType getDBDataType(String name) {
        return types.get(name);
    }

    // The data type name registered for the attribute, or null.
    public String getDataTypeForAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

    public Map<String, DataType> getDataTypes() {
        return Collections.unmodifiableMap(types);
    }
}
