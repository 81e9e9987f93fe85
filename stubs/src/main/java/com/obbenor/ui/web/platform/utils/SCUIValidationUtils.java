// Stand-in for the UI framework's validators: e-mail address syntax and credit card number (Luhn) checks.
package com.obbenor.ui.web.platform.utils;

import com.obbenor.ui.web.framework.datatype.SCUIValidationResponse;
import com.obbenor.ui.web.platform.extensions.ISCUIValidator;

import java.util.regex.Pattern;

public class SCUIValidationUtils {

    // local@domain: dot-separated atoms on the left, dot-separated labels with a letter TLD on the right.
    private static final Pattern EMAIL = Pattern.compile(
        "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
        + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");

    private static final ISCUIValidator EMAIL_VALIDATOR = new ISCUIValidator() {
        public SCUIValidationResponse isValid(String value) {
            boolean ok = value != null && EMAIL.matcher(value).matches();
            return new SCUIValidationResponse(ok, ok ? null : "invalid_email_address");
        }
    };

    // 12 to 19 digits whose Luhn sum is a multiple of 10.
    private static final ISCUIValidator CREDIT_CARD_VALIDATOR = new ISCUIValidator() {
        public SCUIValidationResponse isValid(String value) {
            boolean ok = value != null && value.matches("\\d{12,19}");
            if (ok) {
                int sum = 0;
                for (int i = value.length() - 1, k = 0; i >= 0; i--, k++) {
                    int d = value.charAt(i) - '0';
                    if (k % 2 == 1) {
                        d = d * 2 > 9 ? d * 2 - 9 : d * 2;
                    }
                    sum += d;
                }
                ok = sum % 10 == 0;
            }
            return new SCUIValidationResponse(ok, ok ? null : "invalid_credit_card_number");
        }
    };

    public static ISCUIValidator getEmailValidator() {
        return EMAIL_VALIDATOR;
    }

    public static ISCUIValidator getCreditCardValidator() {
        return CREDIT_CARD_VALIDATOR;
    }
}
