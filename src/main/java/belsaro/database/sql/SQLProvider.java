/*
 * Supplies SQL text for a given statement name.
 */
package belsaro.database.sql;

public interface SQLProvider {
    String getSql(String name);
}
