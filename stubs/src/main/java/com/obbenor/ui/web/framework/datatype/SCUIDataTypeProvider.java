// Stand-in for the UI framework's data type provider: the foundation library's data type repository, with value checks.
package com.obbenor.ui.web.framework.datatype;

import com.obbenor.ui.web.framework.extensions.ISCUIDataType;
import com.obbenor.ui.web.framework.extensions.ISCUIDataTypeProvider;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.yantra.yfc.util.YFCDataTypeRepository;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCI18NUtils;
import com.yantra.yfc.util.YFCLocale;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SCUIDataTypeProvider implements ISCUIDataTypeProvider {

    private static final SCUIValidationResponse VALID = new SCUIValidationResponse(true, null);
    // No message: callers then show their own default message.
    private static final SCUIValidationResponse INVALID = new SCUIValidationResponse(false, null);

    private final Map<String, ISCUIDataType> types = new LinkedHashMap<String, ISCUIDataType>();

    public SCUIDataTypeProvider() {
        for (final YFCDataTypeRepository.DataType t : YFCDataTypeRepository.getInstance().getDataTypes().values()) {
            types.put(t.getName(), new ISCUIDataType() {
                public String getName() {
                    return t.getName();
                }

                public String getType() {
                    return t.getType();
                }

                public boolean isNumeric() {
                    return t.isNumeric();
                }

                public int getDecimalDigits() {
                    return t.getDecimalDigits();
                }

                public int getLength() {
                    return t.getSize();
                }
            });
        }
    }

    // An attribute name gives the type it is registered with; otherwise the name is taken as a type name.
    public ISCUIDataType getDataType(String name) {
        String typeName = YFCDataTypeRepository.getInstance().getDataTypeForAttribute(name);
        return types.get(typeName != null ? typeName : name);
    }

    public Map<String, ISCUIDataType> getDataTypes() {
        return Collections.unmodifiableMap(types);
    }

    public boolean isValid(String dataTypeName, String value, ISCUILocale locale) {
        return check(types.get(dataTypeName), value, locale).isValid();
    }

    public SCUIValidationResponse validate(String attributeName, String value, ISCUILocale locale) {
        return check(getDataType(attributeName), value, locale);
    }

    // Values are in the user's locale format; an unknown type or an empty value passes.
    private SCUIValidationResponse check(ISCUIDataType t, String value, ISCUILocale locale) {
        if (t == null || value == null || value.length() == 0) {
            return VALID;
        }
        YFCLocale yfcLocale = YFCLocale.getYFCLocale(locale.getLocaleCode());
        if ("DATE".equals(t.getType())) {
            try {
                new YFCDate(value, yfcLocale);
                return VALID;
            } catch (RuntimeException e) {
                return INVALID;
            }
        }
        if (!t.isNumeric()) {
            return value.length() > t.getLength() ? INVALID : VALID;
        }
        BigDecimal n;
        try {
            n = BigDecimal.valueOf(YFCI18NUtils.getDeFormattedDouble(yfcLocale, value)).stripTrailingZeros();
        } catch (NumberFormatException e) {
            return INVALID;
        }
        if (n.scale() > t.getDecimalDigits()) {
            return new SCUIValidationResponse(false, "number_of_fraction_digits_exceeded");
        }
        return n.precision() - n.scale() > t.getLength() - t.getDecimalDigits() ? INVALID : VALID;
    }
}
