/*
 * Annotation for a configuration class that imports I18nRegistar, which registers the
 * message-source wrapper bean.
 */
package com.garlalin.framework.exception.annotation;

import com.garlalin.framework.exception.spring.I18nRegistar;
import com.garlalin.framework.message.DefaultLocaleHolder;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(I18nRegistar.class)
public @interface EnableI18n {
    /**
     * Must have an accessible no-argument constructor and implement LocaleHolder, because the
     * registrar instantiates it reflectively.
     */
    Class<?> localeHolder() default DefaultLocaleHolder.class;
}
