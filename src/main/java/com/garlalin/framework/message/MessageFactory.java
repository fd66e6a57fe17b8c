/*
 * Static holder for the DefaultMessageSourceWrapper; getMessageSource returns null until one has
 * been constructed, since that constructor calls setMessageSource.
 */
package com.garlalin.framework.message;

public class MessageFactory {

    private static DefaultMessageSourceWrapper messageSource;

    public static DefaultMessageSourceWrapper getMessageSource() {
        return messageSource;
    }

    public static void setMessageSource(DefaultMessageSourceWrapper messageSource) {
        MessageFactory.messageSource = messageSource;
    }

}
