// Stand-in for the platform's translations of database texts: the bundle yfclocalizedstrings.
package com.yantra.yfc.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class YFCI18NDBUtils {

    static final String BUNDLE = "yfclocalizedstrings";

    // Returns the translation for the locale, or the text itself when there is none.
    public static String getString(String text, YFCLocale locale) {
        if (text == null) {
            return null;
        }
        try {
            return ResourceBundle.getBundle(BUNDLE, locale.getLocale()).getString(text);
        } catch (MissingResourceException e) {
            return text;
        }
    }
}
