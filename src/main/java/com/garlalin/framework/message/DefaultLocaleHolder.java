/*
 * Fallback LocaleHolder whose getLocale returns null, so lookups receive no locale.
 */
package com.garlalin.framework.message;

import java.util.Locale;

public class DefaultLocaleHolder implements LocaleHolder {
    @Override
    public Locale getLocale() {
        return null;
    }
}
