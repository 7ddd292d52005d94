/*
 * Resolves SQL resources from the mssql subdirectory, falling back to default.
 */
package belsaro.database.sql;

public class MsSQLProvider extends AbstractSQLProvider {
    public MsSQLProvider() {
        super("mssql");
    }
}
