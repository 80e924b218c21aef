/*
 * Contract for enums stored in the database as an int code returned by getValue().
 */
package com.github.galverex.commons.lang.interceptor.mybatis.typehandler;

public interface IntEnum<E extends Enum<E>> {
    public int getValue();
}
