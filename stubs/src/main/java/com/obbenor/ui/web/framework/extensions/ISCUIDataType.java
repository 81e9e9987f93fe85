// Stand-in for the UI framework's data type of an attribute.
package com.obbenor.ui.web.framework.extensions;

public interface ISCUIDataType {

    String getName();

    // TEXT, NUMBER, QUANTITY, AMOUNT or DATE
    String getType();

    boolean isNumeric();

    int getDecimalDigits();

    int getLength();
}
