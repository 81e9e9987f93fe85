// Stand-in for the platform's web validation context: the application and the request a Java rule validates for.
package com.obbenor.security.dv.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIWebValidationContext {

    private final String applicationId;
    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public SCUIWebValidationContext(String applicationId, HttpServletRequest request, HttpServletResponse response) {
        this.applicationId = applicationId;
        this.request = request;
        this.response = response;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
