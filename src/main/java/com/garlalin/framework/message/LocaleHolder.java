/*
 * Supplies the locale DefaultMessageSourceWrapper passes to every lookup.
 */
package com.garlalin.framework.message;

import java.util.Locale;

public interface LocaleHolder {

    Locale getLocale();
}
