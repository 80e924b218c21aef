/*
 * Wires MyBatis into Spring on top of the context's DataSource by supplying the transaction
 * manager for annotation-driven transactions, a SqlSessionFactoryBean and a SqlSessionTemplate.
 * The factory bean collects every Interceptor and TypeHandler bean from the application context,
 * so setApplicationContext must run before sqlSessionFactoryBean; Spring's Aware callbacks on the
 * configuration instance ensure this. Spring turns the factory bean into the SqlSessionFactory
 * that sqlSessionTemplate takes as its parameter. Settings come from mybatis.* properties, with
 * classpath defaults for the mapper and config locations.
 */
package com.github.galverex.commons.starter.autoconfig;

import com.github.galverex.commons.lang.interceptor.mybatis.annotation.InterceptorOrder;
import com.github.galverex.commons.lang.util.CollectionUtil;
import com.github.galverex.commons.lang.util.ReflectUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.type.TypeHandler;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.TransactionManagementConfigurer;

/**
 * MybatisAutoConfig
 *
 * Active only when a DataSource bean exists and mybatis.enabled is not false. It is ordered
 * after DataSourceAutoConfig so defaultDataSource can meet that condition.
 */
@EnableTransactionManagement
@Configuration
@ConditionalOnBean(value = DataSource.class)
@ConditionalOnExpression("${mybatis.enabled:true}")
@AutoConfigureAfter(value = DataSourceAutoConfig.class)
public class MybatisAutoConfig implements TransactionManagementConfigurer,ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(MybatisAutoConfig.class);

    private ApplicationContext applicationContext;

    /**
     * The same DataSource feeds both the transaction manager and the session factory, so MyBatis
     * statements join the transactions that manager opens.
     */
    @Autowired
    private DataSource dataSource;

    @Value("${mybatis.mapperLocations:classpath*:mybatis/mapper/**.xml}")
    private String mapperLocations;

    @Value("${mybatis.configLocation:classpath:mybatis/mybatis-config.xml}")
    private String configLocation;

    /**
     * This has no default, so mybatis.typeAliasesPackage must be defined. It may be empty, and
     * then no alias package is set.
     */
    @Value("${mybatis.typeAliasesPackage}")
    private String typeAliasesPackage;

    @Value("${mybatis.typeHandlersPackage:}")
    private String typeHandlersPackage;

    @Override
    public PlatformTransactionManager annotationDrivenTransactionManager() {
        return new DataSourceTransactionManager(dataSource);
    }

    @Bean
    @ConditionalOnMissingBean
    public SqlSessionFactoryBean sqlSessionFactoryBean() throws IOException {
        SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
        bean.setDataSource(dataSource);
        //typeAliasesPackage
        if (StringUtils.isNotEmpty(typeAliasesPackage)) {
            bean.setTypeAliasesPackage(typeAliasesPackage);
        }
        //Interceptors, ordered by their @InterceptorOrder value
        Map<String, Interceptor> interceptorMap = applicationContext.getBeansOfType(Interceptor.class);
        // Every Interceptor bean in the context becomes a plugin; if none is found, the array is
        // empty.
        Interceptor[] interceptors = interceptorMap.values().toArray(new Interceptor[0]);
        // Ascending by @InterceptorOrder value, e.g. order 1 before order 2. Interceptors without the
        // annotation come after all annotated ones, in the order the context returns them.
        Arrays.sort(interceptors, new Comparator<Interceptor>() {
            @Override
            public int compare(Interceptor o1, Interceptor o2) {
                // A null entry compares as equal to anything, so the sort never reads an
                // annotation from null.
                if (null != o1 && null != o2) {
                    Object order1 = ReflectUtil.getAnnotationValue(o1.getClass(), InterceptorOrder.class, "value");
                    Object order2 = ReflectUtil.getAnnotationValue(o2.getClass(), InterceptorOrder.class, "value");
                    // A missing annotation counts as Integer.MAX_VALUE, so orders 2, none and 1
                    // sort to 1, 2, none. The value is cast to Integer, so the annotation's value
                    // must be an int.
                    return Integer.compare(null != order1 ? (Integer) order1 : Integer.MAX_VALUE,
                            null != order2 ? (Integer) order2 : Integer.MAX_VALUE);
                } else {
                    return 0;
                }
            }
        });
        bean.setPlugins(CollectionUtil.toNotNullArray(interceptors, Interceptor.class));
        //TypeHandlers
        if (StringUtils.isNotEmpty(typeHandlersPackage)) {
            bean.setTypeHandlersPackage(typeHandlersPackage);
        }
        // Handlers found by the package scan above and handler beans from the context are both
        // registered.
        Map<String, TypeHandler> typeHandlerMap = applicationContext.getBeansOfType(TypeHandler.class);
        TypeHandler[] typeHandlers = typeHandlerMap.values().toArray(new TypeHandler[0]);
        bean.setTypeHandlers(CollectionUtil.toNotNullArray(typeHandlers, TypeHandler.class));
        //mapperLocations
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        try {
            // The config file resolves as a single resource, while the mapper pattern can match
            // many files across jars through classpath*. Of these two calls, only the pattern
            // lookup declares IOException.
            bean.setConfigLocation(resolver.getResource(configLocation));
            bean.setMapperLocations(resolver.getResources(mapperLocations));
        } catch (IOException e) {
            log.error("Set mapperLocations for sqlSessionFactoryBean failed, mapperLocations is [{}].", mapperLocations, e);
            // Rethrowing makes creation of this bean fail instead of going on without mappers.
            throw e;
        }
        return bean;
    }

    @Bean
    @ConditionalOnMissingBean
    public SqlSessionTemplate sqlSessionTemplate(SqlSessionFactory sqlSessionFactory){
        // The SqlSessionFactory passed in is the object sqlSessionFactoryBean produces, or
        // whatever SqlSessionFactory bean the context holds instead.
        return new SqlSessionTemplate(sqlSessionFactory);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
