/*
 * Contract for enums stored in the database as the string returned by getValue().
 */
package com.github.galverex.commons.lang.interceptor.mybatis.typehandler;

public interface StringEnum<E extends Enum<E>> {
	
	public String getValue();
	
}
