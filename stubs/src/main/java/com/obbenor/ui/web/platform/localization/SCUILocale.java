// Stand-in for the UI framework's locale: a user locale over the foundation library's YFCLocale.
package com.obbenor.ui.web.platform.localization;

import com.obbenor.ui.web.framework.extensions.ISCUILocale;
import com.yantra.yfc.util.YFCLocale;

import java.util.Currency;
import java.util.Locale;

public class SCUILocale implements ISCUILocale {

    private final YFCLocale locale;

    public SCUILocale(YFCLocale locale) {
        this.locale = locale;
    }

    public String getLocaleCode() {
        return locale.getLocaleCode();
    }

    public Locale getJLocale() {
        return locale.getLocale();
    }

    public String getDateFormat() {
        return locale.getDateFormat();
    }

    public String getCountry() {
        return locale.getLocale().getCountry();
    }

    // The ISO code of the country's currency, null for a locale without a country.
    public String getCurrency() {
        String country = getCountry();
        return country.length() == 0 ? null : Currency.getInstance(locale.getLocale()).getCurrencyCode();
    }
}
