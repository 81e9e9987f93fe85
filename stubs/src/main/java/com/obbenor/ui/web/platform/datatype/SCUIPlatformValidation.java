// Stand-in for the UI framework's platform value checks.
package com.obbenor.ui.web.platform.datatype;

import com.obbenor.ui.web.framework.datatype.SCUIValidationResponse;
import com.yantra.yfc.util.YFCDate;

public class SCUIPlatformValidation {

    // Valid when the value is a date in the given format, or with no format, in the platform's
    // own yyyy-MM-dd[THH:mm:ss] form.
    public static SCUIValidationResponse validateDate(String value, String format) {
        try {
            if (format == null) {
                YFCDate.getYFCDate(value);
            } else {
                new YFCDate(value, format, false);
            }
            return new SCUIValidationResponse(true, null);
        } catch (RuntimeException e) {
            return new SCUIValidationResponse(false, "invalid_date");
        }
    }
}
