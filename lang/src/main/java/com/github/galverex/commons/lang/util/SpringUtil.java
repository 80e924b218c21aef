/*
 * Keeps the application context in a static field so that code outside Spring injection can look
 * up beans by type.
 */
package com.github.galverex.commons.lang.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 从运行中的Spring容器取得bean。须注册为容器的bean(starter的spring.factories完成注册)，
 * 容器启动时记下ApplicationContext。
 */
public class SpringUtil implements ApplicationContextAware {

    /**
     * Static and shared by every instance. It stays null until the container calls
     * setApplicationContext, so getBean must not be used before startup.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        SpringUtil.applicationContext = applicationContext;
    }

    public static <T> T getBean(Class<T> requiredType) {
        // Spring's getBean throws if no bean or more than one bean matches the type.
        return applicationContext.getBean(requiredType);
    }
}
