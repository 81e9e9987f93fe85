// Stand-in for the platform's console field type: the data type of a binding's attribute.
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.ui.util.XMLBinding;
import com.yantra.yfc.util.YFCDataTypeRepository;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

public class UIDTypeUtil {

    private final String type;
    private final int size;
    private final int decimalDigits;

    private UIDTypeUtil(YFCDataTypeRepository.DataType t) {
        // An attribute with no data type is plain text of 40 characters.
        type = t == null ? "TEXT" : t.getType();
        size = t == null ? 40 : t.getSize();
        decimalDigits = t == null ? 0 : t.getDecimalDigits();
    }

    public static UIDTypeUtil getDType(String binding, YFCLocale locale) {
        String attr = XMLBinding.isXMLBinding(binding) ? new XMLBinding(binding).getAttribute() : binding;
        YFCDataTypeRepository r = YFCDataTypeRepository.getInstance();
        String name = r.getDataTypeForAttribute(attr);
        return new UIDTypeUtil(name == null ? null : r.getDBDataType(name));
    }

    // STRING, DATE or NUMBER
    public String getHtmlDataType() {
        return "TEXT".equals(type) ? "STRING" : "DATE".equals(type) ? "DATE" : "NUMBER";
    }

    public int getMaxLength() {
        return size;
    }

    public String getSize() {
        return String.valueOf(size);
    }

    public String getUITableSize() {
        return getSize();
    }

    // The largest number with size digits, decimalDigits of them after the point.
    public double getMaxValue() {
        return Math.pow(10, size - decimalDigits) - Math.pow(10, -decimalDigits);
    }

    public double getMinValue() {
        return -getMaxValue();
    }

    public String getMaxValueString(YFCLocale locale) {
        return YFCI18NUtils.getFormattedDouble(locale, getMaxValue());
    }

    public String getMinValueString(YFCLocale locale) {
        return YFCI18NUtils.getFormattedDouble(locale, getMinValue());
    }
}
