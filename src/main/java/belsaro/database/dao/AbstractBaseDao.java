/*
 * Base for DAOs: turns trimmed text into a BigDecimal, or null when blank.
 */
package belsaro.database.dao;

import java.math.BigDecimal;

public abstract class AbstractBaseDao {
    protected BigDecimal getBigDecimalOrNull(String value) {
        if (value == null || value.trim().isEmpty()) return null;
        return new BigDecimal(value.trim());
    }
}
