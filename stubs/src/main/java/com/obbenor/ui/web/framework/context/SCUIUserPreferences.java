// Stand-in for the UI framework's user preferences: locale and theme, kept in the HTTP session.
package com.obbenor.ui.web.framework.context;

import com.obbenor.ui.web.framework.SCUITheme;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;

public class SCUIUserPreferences {

    private ISCUILocale locale;
    private SCUITheme theme;

    public SCUIUserPreferences(ISCUILocale locale, SCUITheme theme) {
        this.locale = locale;
        this.theme = theme;
    }

    public ISCUILocale getLocale() {
        return locale;
    }

    public void setLocale(ISCUILocale locale) {
        this.locale = locale;
    }

    public void setTheme(SCUITheme theme) {
        this.theme = theme;
    }
}
