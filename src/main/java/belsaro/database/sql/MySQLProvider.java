/*
 * Resolves SQL resources from the mysql subdirectory, falling back to default.
 */
package belsaro.database.sql;

public class MySQLProvider extends AbstractSQLProvider {
    public MySQLProvider() {
        super("mysql");
    }
}
