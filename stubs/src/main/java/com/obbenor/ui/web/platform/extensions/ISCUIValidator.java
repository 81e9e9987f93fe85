// Stand-in for the UI framework's value validator.
package com.obbenor.ui.web.platform.extensions;

import com.obbenor.ui.web.framework.datatype.SCUIValidationResponse;

public interface ISCUIValidator {

    SCUIValidationResponse isValid(String value);
}
