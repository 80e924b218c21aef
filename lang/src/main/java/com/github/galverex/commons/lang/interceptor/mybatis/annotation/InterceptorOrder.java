/*
 * Runtime retention is what lets the order be read by reflection when interceptor beans are
 * ranked.
 */
package com.github.galverex.commons.lang.interceptor.mybatis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mybatis拦截器的顺序，值小的在前，无此注解的排在最后。MybatisAutoConfig按此排序拦截器bean。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InterceptorOrder {

    /**
     * Compared as a plain int; the tests use 1 and 2.
     */
    int value();
}
