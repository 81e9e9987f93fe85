// Stand-in for the UI framework's exception: unchecked, since callers throw it from methods that declare nothing.
package com.obbenor.ui.web.framework;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SCUIException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SCUIException() {
        super();
    }

    public SCUIException(String msg) {
        super(msg);
    }

    public SCUIException(String msg, Throwable cause) {
        super(msg, cause);
    }

    // The exception with its stack trace and causes, for logging.
    public String getExceptionString() {
        StringWriter w = new StringWriter();
        printStackTrace(new PrintWriter(w));
        return w.toString();
    }
}
