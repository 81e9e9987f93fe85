// Stand-in for the UI framework's data type helper: the application's one data type provider.
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.datatype.SCUIDataTypeProvider;
import com.obbenor.ui.web.framework.extensions.ISCUIDataType;
import com.obbenor.ui.web.framework.extensions.ISCUIDataTypeProvider;

import java.util.Map;

public class SCUIDataTypeHelper {

    private static final ISCUIDataTypeProvider provider = new SCUIDataTypeProvider();

    public static ISCUIDataTypeProvider getDataTypeProvider(SCUIContext ctx) {
        return provider;
    }

    public static boolean isValid(SCUIContext ctx, String dataTypeName, String value) {
        return provider.isValid(dataTypeName, value, ctx.getUserPreferences().getLocale());
    }

    public static Map<String, ISCUIDataType> getDataTypes(SCUIContext ctx) {
        return provider.getDataTypes();
    }
}
