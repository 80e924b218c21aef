/*
 * Builds a pooled JDBC DataSource from spring.dataSource.* properties, but only when
 * spring.dataSource.enabled is true, because the condition defaults to false. Spring injects each
 * property into a field. dataSource() then copies every field onto a new DBCP BasicDataSource and
 * registers it as defaultDataSource, unless a DataSource bean already exists.
 */
package com.github.galverex.commons.starter.autoconfig;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * DataSource
 *
 */
@Configuration
@ConditionalOnExpression("${spring.dataSource.enabled:false}")
public class DataSourceAutoConfig {

    /**
     * The username, password, url and driverClassName placeholders have no default, so each must
     * be set whenever this configuration is active, or placeholder resolution fails at startup.
     */
    @Value("${spring.dataSource.username}")
    private String username;
    @Value("${spring.dataSource.password}")
    private String password;
    @Value("${spring.dataSource.url}")
    private String url;
    @Value("${spring.dataSource.driverClassName}")
    private String driverClassName;
    @Value("${spring.dataSource.initialSize: 10}")
    private int initialSize;
    @Value("${spring.dataSource.minIdle: 5}")
    private int minIdle;
    @Value("${spring.dataSource.maxIdle: 20}")
    private int maxIdle;
    @Value("${spring.dataSource.maxActive: 20}")
    private int maxActive;
    @Value("${spring.dataSource.logAbandoned: true}")
    private boolean logAbandoned;
    @Value("${spring.dataSource.removeAbandoned: true}")
    private boolean removeAbandoned;
    /**
     * DBCP reads this timeout in seconds. With removeAbandoned on, a borrowed connection left
     * unused for 180 seconds can be reclaimed, and logAbandoned records where it was borrowed.
     */
    @Value("${spring.dataSource.removeAbandonedTimeout: 180}")
    private int removeAbandonedTimeout;
    /**
     * Milliseconds a borrower waits for a free connection when all maxActive connections (20 by
     * default) are in use, so 60000 is one minute.
     */
    @Value("${spring.dataSource.maxWait: 60000}")
    private long maxWait;
    @Value("${spring.dataSource.testOnBorrow: false}")
    private boolean testOnBorrow;
    @Value("${spring.dataSource.testOnReturn: false}")
    private boolean testOnReturn;
    @Value("${spring.dataSource.testWhileIdle: true}")
    private boolean testWhileIdle;
    /**
     * Connections start with auto-commit off, so work done on them is kept only once committed,
     * for example by the DataSourceTransactionManager that MybatisAutoConfig builds.
     */
    @Value("${spring.dataSource.defaultAutoCommit: false}")
    private boolean defaultAutoCommit;
    @Value("${spring.dataSource.validationQuery: select 1}")
    private String validationQuery;
    /**
     * The idle evictor runs every 60000 ms and closes connections idle for at least 300000 ms
     * (five minutes). With testWhileIdle it also checks the idle ones using validationQuery.
     */
    @Value("${spring.dataSource.timeBetweenEvictionRunsMillis: 60000}")
    private long timeBetweenEvictionRunsMillis;
    @Value("${spring.dataSource.minEvictableIdleTimeMillis: 300000}")
    private long minEvictableIdleTimeMillis;

    @Bean(value = "defaultDataSource")
    @ConditionalOnMissingBean
    public DataSource dataSource() {
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        dataSource.setUrl(url);
        dataSource.setDriverClassName(driverClassName);
        dataSource.setInitialSize(initialSize);
        dataSource.setMinIdle(minIdle);
        dataSource.setMaxIdle(maxIdle);
        dataSource.setMaxActive(maxActive);
        dataSource.setLogAbandoned(logAbandoned);
        dataSource.setRemoveAbandoned(removeAbandoned);
        dataSource.setRemoveAbandonedTimeout(removeAbandonedTimeout);
        dataSource.setMaxWait(maxWait);
        dataSource.setTestOnBorrow(testOnBorrow);
        dataSource.setTestOnReturn(testOnReturn);
        dataSource.setTestWhileIdle(testWhileIdle);
        dataSource.setDefaultAutoCommit(defaultAutoCommit);
        dataSource.setValidationQuery(validationQuery);
        dataSource.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        dataSource.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);

        return dataSource;
    }

}
