/*
 * Reads one attribute of an annotation found on a class, using Spring's AnnotationUtils.
 */
package com.github.galverex.commons.lang.util;

import java.lang.annotation.Annotation;

import org.springframework.core.annotation.AnnotationUtils;

public class ReflectUtil {

    /**
     * 取得类上注解的属性值。类(或其父类)没有该注解时返回null。
     *
     * @param clazz 被注解的类
     * @param annotationType 注解类型
     * @param attributeName 属性名，如"value"
     * @return
     */
    public static Object getAnnotationValue(Class<?> clazz, Class<? extends Annotation> annotationType,
            String attributeName) {
        // findAnnotation also searches superclasses, interfaces and meta-annotations, so an
        // annotation declared on a parent class is found.
        Annotation annotation = AnnotationUtils.findAnnotation(clazz, annotationType);
        if (null == annotation) {
            return null;
        }
        // Returns the attribute boxed as an Object, for example 2 for @InterceptorOrder(2).
        return AnnotationUtils.getValue(annotation, attributeName);
    }
}
