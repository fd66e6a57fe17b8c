/*
 * Spring-managed adapter that resolves message codes through the injected MessageSource, using the
 * locale from its LocaleHolder. When a code is missing it falls back instead of throwing.
 * Constructing it stores the instance in MessageFactory, which is how Thrower reaches it without
 * injection.
 */
package com.garlalin.framework.message;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;

public class DefaultMessageSourceWrapper implements MessageSourceWrapper {

    @Autowired
    private MessageSource messageSource;

    private LocaleHolder localeHolder;

    public DefaultMessageSourceWrapper() {
        // Runs at construction, so the most recently constructed instance is the one
        // MessageFactory hands out.
        MessageFactory.setMessageSource(this);
        this.localeHolder = new DefaultLocaleHolder();
    }

    @Override
    public String getMessage(String key) {
        try {
            return messageSource.getMessage(key, null, localeHolder.getLocale());
        } catch (NoSuchMessageException e) {
            // A missing key returns the key itself, e.g. unknown "E01" yields "E01".
            return key;
        }
    }

    @Override
    public void setLocaleHolder(LocaleHolder localeHolder) {
        this.localeHolder = localeHolder;
    }

    @Override
    public String getMessage(String code, Object[] args, String defaultMessage) {
        try {
            return messageSource.getMessage(code, args, localeHolder.getLocale());
        } catch (NoSuchMessageException e) {
            // Here the caller's defaultMessage, possibly null, is returned instead of the code.
            return defaultMessage;
        }
    }

    @Override
    public String getMessage(String key, Object[] args) {
        try {
            return messageSource.getMessage(key, args, localeHolder.getLocale());
        } catch (NoSuchMessageException e) {
            return key;
        }
    }

    @Override
    public String getMessage(String code, String defaultMessage) {
        try {
            return messageSource.getMessage(code, null, localeHolder.getLocale());
        } catch (NoSuchMessageException e) {
            return defaultMessage;
        }
    }
}
