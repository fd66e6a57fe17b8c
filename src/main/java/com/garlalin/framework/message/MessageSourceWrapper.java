/*
 * Locale-aware message lookup contract; the default-message variants may return null, while
 * DefaultMessageSourceWrapper returns the key itself for the key-only variants.
 */
package com.garlalin.framework.message;

import org.springframework.lang.Nullable;

public interface MessageSourceWrapper {

    @Nullable
    String getMessage(String code, @Nullable Object[] args, @Nullable String defaultMessage);

    String getMessage(String key, @Nullable Object[] args);

    @Nullable
    String getMessage(String code, @Nullable String defaultMessage);

    @Nullable
    String getMessage(String key);

    void setLocaleHolder(LocaleHolder localeHolder);

}
