// Stand-in for the UI framework's theme: the theme id of a user's preferences.
package com.obbenor.ui.web.framework;

public class SCUITheme {

    private final String themeId;

    public SCUITheme(String themeId) {
        this.themeId = themeId;
    }

    public String toString() {
        return themeId;
    }
}
