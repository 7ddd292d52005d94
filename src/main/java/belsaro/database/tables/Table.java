/*
 * Operations every managed table offers: create, reset and drop, a schema upgrade keyed by version
 * number, and an existence check.
 */
package belsaro.database.tables;

import java.sql.SQLException;

public interface Table {
    String getName();

    void create() throws SQLException;
    void reset() throws SQLException;
    void drop() throws SQLException;
    void updateTo(int newDatabaseSchemaVersion) throws SQLException;

    boolean exists() throws SQLException;
}
