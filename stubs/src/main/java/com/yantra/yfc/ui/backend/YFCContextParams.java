// Stand-in for the platform's web context parameters.
package com.yantra.yfc.ui.backend;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class YFCContextParams {

    private final ServletContext context;

    private YFCContextParams(ServletContext context) {
        this.context = context;
    }

    public static YFCContextParams getInstance(ServletConfig config) {
        return new YFCContextParams(config.getServletContext());
    }

    // context-param ConsoleApplicationId
    public String getConsoleApplicationId() {
        return context.getInitParameter("ConsoleApplicationId");
    }
}
