// Stand-in for the platform's data-validation failure: a user message, the log detail and the input's context.
package com.obbenor.security.dv;

public class SCValidationException extends Exception {

    private final String userMessage;

    public SCValidationException(String userMessage, String logMessage, Throwable cause, String context) {
        super(userMessage + " (" + logMessage + ")", cause);
        this.userMessage = userMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public SCValidationException(String userMessage, String logMessage, String context) {
        this(userMessage, logMessage, null, context);
    }
}
