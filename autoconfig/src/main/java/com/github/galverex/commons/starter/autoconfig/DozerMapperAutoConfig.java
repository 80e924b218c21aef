/*
 * Exposes a single Dozer Mapper bean for object-to-object conversion, created with the library's
 * default configuration.
 */
package com.github.galverex.commons.starter.autoconfig;

import org.dozer.DozerBeanMapperBuilder;
import org.dozer.Mapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 初始化类转换器
 *
 */
@Configuration
@ConditionalOnExpression("${dozer.enabled:true}")
public class DozerMapperAutoConfig {

    /**
     * On unless dozer.enabled is false.
     */
    @Bean
    public Mapper mapper(){
        // buildDefault loads no custom mapping files, so conversions rely on Dozer's implicit
        // matching of same-named properties.
        return DozerBeanMapperBuilder.buildDefault();
    }

}
