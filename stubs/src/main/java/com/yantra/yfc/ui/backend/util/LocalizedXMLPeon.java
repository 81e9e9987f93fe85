// Stand-in for the platform's localized binding reader: numbers and dates in the user's locale.
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.util.XMLPeon;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDataTypeRepository;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

public class LocalizedXMLPeon extends XMLPeon {

    public LocalizedXMLPeon(String binding) {
        super(binding);
    }

    private YFCDataTypeRepository.DataType dataType() {
        YFCDataTypeRepository r = YFCDataTypeRepository.getInstance();
        String name = r.getDataTypeForAttribute(getBinding().getAttribute());
        return name == null ? null : r.getDBDataType(name);
    }

    private static String dateFormat(YFCDataTypeRepository.DataType t, YFCLocale locale) {
        return t.getSize() > 10 ? locale.getTimestampFormat() : locale.getDateFormat();
    }

    public String getValue(YFCElement root, YFCLocale locale) {
        YFCElement e = getTargetElement(root);
        String value = e == null ? null : e.getAttribute(getBinding().getAttribute());
        YFCDataTypeRepository.DataType t = dataType();
        if (YFCCommon.isVoid(value) || t == null) {
            return value;
        }
        if (t.isNumeric()) {
            return YFCI18NUtils.getFormattedDouble(locale, value);
        }
        return "DATE".equals(t.getType()) ? YFCDate.getYFCDate(value).getString(dateFormat(t, locale), locale.getLocale()) : value;
    }

    // The value comes in the user's locale and is stored in XML form.
    public void setValue(YFCElement root, String value, YFCLocale locale) {
        YFCDataTypeRepository.DataType t = dataType();
        if (!YFCCommon.isVoid(value) && t != null && t.isNumeric()) {
            value = YFCI18NUtils.getFormattedDouble(null, YFCI18NUtils.getDeFormattedDouble(locale, value));
        } else if (!YFCCommon.isVoid(value) && t != null && "DATE".equals(t.getType())) {
            value = new YFCDate(value, locale).getString();
        }
        getBinding().getTargetElement(root, true).setAttribute(getBinding().getAttribute(), value);
    }
}
