// Stand-in for the UI framework's validation response: valid or not, with a message key when one applies.
package com.obbenor.ui.web.framework.datatype;

public class SCUIValidationResponse {

    private final boolean valid;
    private final String validationResponse;

    public SCUIValidationResponse(boolean valid, String validationResponse) {
        this.valid = valid;
        this.validationResponse = validationResponse;
    }

    public boolean isValid() {
        return valid;
    }

    public String getValidationResponse() {
        return validationResponse;
    }
}
