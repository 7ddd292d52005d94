/*
 * Binds nullable Java values to PreparedStatement parameters. Each method calls setNull with a
 * matching SQL type when the value is null and a typed setter otherwise. Indexes use JDBC's
 * 1-based numbering.
 */
package belsaro.utils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

public class PreparedStatementUtils {

    public static void setIntegerOrNull(int index, PreparedStatement ps, Integer integer) throws SQLException {
        if (integer != null) {
            ps.setInt(index, integer);
        } else {
            ps.setNull(index, Types.INTEGER);
        }
    }

    public static void setBigDecimalOrNull(int index, PreparedStatement ps, BigDecimal bigDecimal) throws SQLException {
        if (bigDecimal != null) {
            // The BigDecimal goes in as its plain string without an exponent, so 1E+3 is sent as
            // "1000" and the driver does the numeric conversion.
            ps.setString(index, bigDecimal.toPlainString());
        } else {
            ps.setNull(index, Types.DECIMAL);
        }
    }

    public static void setTimestampOrNull(int index, PreparedStatement ps, Date timestamp) throws SQLException {
        if (timestamp != null) {
            // Timestamps are stored as epoch milliseconds in a numeric column, which is why a null
            // is typed INTEGER rather than TIMESTAMP.
            ps.setLong(index, timestamp.getTime());
        } else {
            ps.setNull(index, Types.INTEGER);
        }
    }

    public static void setDateOrNull(int index, PreparedStatement ps, Date date) throws SQLException {
        if (date != null) {
            // The java.util.Date is wrapped as a java.sql.Date built from the same millisecond
            // value.
            ps.setDate(index, new java.sql.Date(date.getTime()));
        } else {
            ps.setNull(index, Types.DATE);
        }
    }

    private PreparedStatementUtils() {
    }

}
