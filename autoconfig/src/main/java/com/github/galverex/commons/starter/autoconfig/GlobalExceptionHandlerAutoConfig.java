/*
 * Registers a DefaultGlobalExceptionHandler bean named defaultGlobalExceptionHandler unless
 * spring.boot.defaultGlobalExceptionHandler.enabled is set to false; the property defaults to
 * true.
 */
package com.github.galverex.commons.starter.autoconfig;

import com.github.galverex.commons.lang.exception.handler.DefaultGlobalExceptionHandler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * GlobalExceptionHandler
 *
 */
@Configuration
@ConditionalOnExpression("${spring.boot.defaultGlobalExceptionHandler.enabled:true}")
public class GlobalExceptionHandlerAutoConfig {

    /**
     * Unlike the data source bean, this has no missing-bean check, so it is added even when
     * another bean of this type exists.
     */
    @Bean(value = "defaultGlobalExceptionHandler")
    public DefaultGlobalExceptionHandler defaultGlobalExceptionHandler(){
        return new DefaultGlobalExceptionHandler();
    }
}
