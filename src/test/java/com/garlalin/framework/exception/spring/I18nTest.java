/*
 * Checks the static Assert helpers inside a Spring context that loads the messages bundle and has
 * @EnableI18n. A failing check throws AppException whose code and message come from fixed
 * defaults, from a formatted text, or from the MessageSource looked up by code in the locale of
 * the configured LocaleHolder.
 */
package com.garlalin.framework.exception.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garlalin.framework.exception.annotation.EnableI18n;
import com.garlalin.framework.exception.exception.AppException;
import com.garlalin.framework.exception.exception.Assert;
import com.garlalin.framework.message.LocaleHolder;

import java.util.Locale;

import org.junit.Test;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;

public class I18nTest {

    @Configuration
    static class Messages {
        @Bean
        public MessageSource messageSource() {
            ResourceBundleMessageSource source = new ResourceBundleMessageSource();
            source.setBasename("messages");
            return source;
        }
    }

    @EnableI18n
    static class DefaultConfig {
    }

    @EnableI18n(localeHolder = FrenchHolder.class)
    static class FrenchConfig {
    }

    public static class FrenchHolder implements LocaleHolder {
        @Override
        public Locale getLocale() {
            return Locale.FRENCH;
        }
    }

    /**
     * fail throws AssertionError, which the AppException catch does not take, so a check that
     * passes fails the test.
     */
    private static void assertThrows(Runnable call, String code, String message) {
        try {
            call.run();
            fail("no AppException");
        } catch (AppException e) {
            assertEquals(code, e.getCode());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void assertPassesOrThrowsWithEachMessageSource() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Messages.class, DefaultConfig.class)) {
            // Passing checks throw nothing, and their codes and messages go unused.
            Assert.isTrue(true);
            Assert.isNull(null, "E0");
            Assert.isNotNull("x", "E0", "never");

            // Without a code, the code is 500 and the message is a fixed English text for that
            // check.
            assertThrows(() -> Assert.isTrue(false), "500", "expression must be true");
            assertThrows(() -> Assert.isNull("x"), "500", "object must be null");
            assertThrows(() -> Assert.isNotNull(null, "E1", "given message"), "E1", "given message");
            // A code with a message and args formats the message, so "%s of %d" with a and 2 gives
            // "a of 2"; with null args the message is kept as written.
            assertThrows(() -> Assert.isTrue(false, "E2", "%s of %d", new Object[] {"a", 2}), "E2", "a of 2");
            assertThrows(() -> Assert.isNull("x", "E3", "%s kept", null), "E3", "%s kept");
            // A code with args and no message is looked up in the MessageSource, and an unknown
            // code becomes its own message.
            assertThrows(() -> Assert.isNotNull(null, "user.missing", new Object[] {"bob"}), "user.missing",
                    "User bob not found");
            assertThrows(() -> Assert.isTrue(false, "no.such.code"), "no.such.code", "no.such.code");
        }
    }

    @Test
    public void configuredLocaleHolderChoosesTheLocale() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Messages.class, FrenchConfig.class)) {
            // FrenchHolder's Locale.FRENCH selects the French entry for the same code.
            assertThrows(() -> Assert.isTrue(false, "user.missing", new Object[] {"bob"}), "user.missing",
                    "Utilisateur bob introuvable");
        }
    }
}
