// Stand-in for the UI framework's user locale.
package com.obbenor.ui.web.framework.extensions;

import java.util.Locale;

public interface ISCUILocale {

    String getLocaleCode();

    Locale getJLocale();

    String getDateFormat();

    String getCountry();

    String getCurrency();
}
