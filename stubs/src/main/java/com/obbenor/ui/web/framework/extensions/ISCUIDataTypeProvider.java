// Stand-in for the UI framework's data type provider: data types by attribute or type name, and value checks.
package com.obbenor.ui.web.framework.extensions;

import com.obbenor.ui.web.framework.datatype.SCUIValidationResponse;

import java.util.Map;

public interface ISCUIDataTypeProvider {

    ISCUIDataType getDataType(String name);

    Map<String, ISCUIDataType> getDataTypes();

    boolean isValid(String dataTypeName, String value, ISCUILocale locale);

    SCUIValidationResponse validate(String attributeName, String value, ISCUILocale locale);
}
