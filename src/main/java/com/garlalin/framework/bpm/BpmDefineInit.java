/*
 * Spring bean post-processor that registers every initialized BpmDefine bean in
 * BpmDefineContainer, so definitions can be looked up by code once the application context has
 * created them.
 */
package com.garlalin.framework.bpm;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * 流程定义的注册
 */
@Component
public class BpmDefineInit implements BeanPostProcessor {

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof BpmDefine) {
            BpmDefine bpmDefine = (BpmDefine) bean;
            BpmDefineContainer.regist(bpmDefine);
        }
        return BeanPostProcessor.super.postProcessAfterInitialization(bean, beanName);
    }
}
