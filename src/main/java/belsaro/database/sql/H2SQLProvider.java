/*
 * Resolves SQL resources from the h2 subdirectory, falling back to default.
 */
package belsaro.database.sql;

public class H2SQLProvider extends AbstractSQLProvider {
    public H2SQLProvider() {
        super("h2");
    }
}
