/*
 * Maps StringEnum constants to and from string columns for MyBatis. Writing stores getValue() with
 * setString. Reading fetches the string and returns the first enum constant whose value equals it.
 */
package com.github.galverex.commons.lang.interceptor.mybatis.typehandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class StringEnumTypeHandler<E extends Enum<E> & StringEnum<E>> extends
		BaseTypeHandler<StringEnum<?>> {

	private Class<StringEnum<?>> type;

	/**
	 * type must be an enum class, as convert() loops over getEnumConstants().
	 */
	public StringEnumTypeHandler(Class<StringEnum<?>> type) {
		if (type == null) {
			throw new IllegalArgumentException("Type argument cannot be null");
		}
		this.type = type;
	}
	
	/**
	 * StringUtils.equals is null-safe and case-sensitive. A SQL NULL read as null matches a
	 * constant whose getValue() is null, "a" never matches "A", and no match yields null.
	 */
	private StringEnum<?> convert(String status) {
		StringEnum<?> objs[] = this.type.getEnumConstants();
		for (StringEnum<?> em : objs) {
			if (StringUtils.equals(em.getValue(),status)) {
				return em;
			}
		}
		return null;
	}

	@Override
	public StringEnum<?> getNullableResult(ResultSet rs, String columnName)
			throws SQLException {
		return convert(rs.getString(columnName));
	}

	@Override
	public StringEnum<?> getNullableResult(ResultSet rs, int columnIndex)
			throws SQLException {
		return convert(rs.getString(columnIndex));
	}

	@Override
	public StringEnum<?> getNullableResult(CallableStatement cs, int columnIndex)
			throws SQLException {
		return convert(cs.getString(columnIndex));
	}

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i,
			StringEnum<?> parameter, JdbcType jdbcType) throws SQLException {
		ps.setString(i, parameter.getValue());
	}

	public StringEnumTypeHandler() {
	}
	
}
