// Stand-in for the platform's web validation utilities: the application a servlet context's rules belong to.
package com.obbenor.security.dv.web;

import javax.servlet.ServletContext;

public class SCUIWebValidationUtils {

    /** The web application's context path (e.g. "/swc") names its rule registry. */
    public static String getApplicationID(ServletContext servletContext) {
        return servletContext.getContextPath();
    }
}
