// Stand-in for the UI framework's security response: the outcome of a login, validation or post-login step.
package com.obbenor.ui.web.framework.security;

public class SCUISecurityResponse {

    private boolean returnStatus;
    private String forwardURL;

    // The message is not kept: a failing step sets the forward URL and the error attribute itself.
    public SCUISecurityResponse(boolean returnStatus, String message) {
        this.returnStatus = returnStatus;
    }

    public boolean getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(boolean returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getForwardURL() {
        return forwardURL;
    }

    public void setForwardURL(String forwardURL) {
        this.forwardURL = forwardURL;
    }
}
