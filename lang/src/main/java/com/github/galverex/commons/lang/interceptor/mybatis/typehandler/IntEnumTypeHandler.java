/*
 * Maps IntEnum constants to and from integer columns for MyBatis. Writing stores getValue() with
 * setInt. Reading fetches the int and scans the enum's constants for the first whose value
 * matches.
 */
package com.github.galverex.commons.lang.interceptor.mybatis.typehandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class IntEnumTypeHandler<E extends Enum<E> & IntEnum<E>> extends
        BaseTypeHandler<IntEnum<?>> {

    private Class<IntEnum<?>> type;

    /**
     * The class must be an enum type, since convert() iterates getEnumConstants(), which gives
     * null for a class that is not an enum.
     */
    public IntEnumTypeHandler(Class<IntEnum<?>> type) {
        if (type == null) {
            throw new IllegalArgumentException("Type argument cannot be null");
        }
        this.type = type;
    }

    /**
     * Linear search that returns null when no constant has the code, e.g. code 7 with constants
     * valued 1 and 2.
     */
    private IntEnum<?> convert(int status) {
        IntEnum<?> objs[] = this.type.getEnumConstants();
        for (IntEnum<?> em : objs) {
            if (em.getValue() == status) {
                return em;
            }
        }
        return null;
    }

    @Override
    public IntEnum<?> getNullableResult(ResultSet rs, String columnName)
            throws SQLException {
        // JDBC getInt gives 0 for SQL NULL, so a NULL column maps to the constant valued 0 if one
        // exists, else to null.
        return convert(rs.getInt(columnName));
    }

    @Override
    public IntEnum<?> getNullableResult(ResultSet rs, int columnIndex)
            throws SQLException {
        return convert(rs.getInt(columnIndex));
    }

    @Override
    public IntEnum<?> getNullableResult(CallableStatement cs, int columnIndex)
            throws SQLException {
        return convert(cs.getInt(columnIndex));
    }

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i,
            IntEnum<?> parameter, JdbcType jdbcType) throws SQLException {
        ps.setInt(i, parameter.getValue());
    }

    /**
     * Leaves type null, so only setNonNullParameter can run on an instance built this way.
     */
    public IntEnumTypeHandler() {
    }

}
