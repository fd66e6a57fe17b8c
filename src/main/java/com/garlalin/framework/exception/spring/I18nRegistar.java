/*
 * Spring import registrar that reads the localeHolder class from EnableI18n, instantiates it, and
 * registers a DefaultMessageSourceWrapper bean definition whose localeHolder property is that
 * instance.
 */
package com.garlalin.framework.exception.spring;

import com.garlalin.framework.exception.annotation.EnableI18n;
import com.garlalin.framework.message.DefaultMessageSourceWrapper;
import com.garlalin.framework.message.LocaleHolder;

import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.Ordered;
import org.springframework.core.type.AnnotationMetadata;

public class I18nRegistar implements ImportBeanDefinitionRegistrar, Ordered {

    /**
     * Set from the annotation in registerBeanDefinitions before createLocaleHolder reads it.
     */
    Class<LocaleHolder> localeHolderClazz;


    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        Map<String, Object> attributes = metadata.getAnnotationAttributes(EnableI18n.class.getName(), false);
        this.localeHolderClazz = (Class<LocaleHolder>) attributes.get("localeHolder");
        // When Spring creates this bean, the wrapper's constructor publishes it to MessageFactory,
        // and this property value then replaces the constructor's DefaultLocaleHolder through
        // setLocaleHolder.
        BeanDefinition messageSourceWrapper = BeanDefinitionBuilder.genericBeanDefinition(DefaultMessageSourceWrapper.class)
                .addPropertyValue("localeHolder", createLocaleHolder()).getBeanDefinition();
        registry.registerBeanDefinition("tcbjMessageSourceWrapper", messageSourceWrapper);
    }


    @Override
    public int getOrder() {
        // Lower Ordered values rank first, so this sits just ahead of lowest-precedence
        // components.
        return Ordered.LOWEST_PRECEDENCE-100;
    }


    private LocaleHolder createLocaleHolder() {
        try {
            // Needs an accessible no-argument constructor; any exception raised here is wrapped in
            // a RuntimeException.
            return localeHolderClazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("can not create LocaleHoler", e);
        }
    }
}
