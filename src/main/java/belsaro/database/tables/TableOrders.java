/*
 * Manages the orders table, creating it at schema version 10 and applying upgrade scripts for
 * versions 11 through 14. It also offers a static query that reports the lowest and highest
 * laufnummer stored. That query takes its own DataSource, so it works without a TableOrders
 * instance.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

import belsaro.database.sql.SQLProvider;

public class TableOrders extends AbstractTable {

    private static final String NAME = "orders";

    @Inject
    public TableOrders(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/orders/create_statement"));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
        if (newDatabaseSchemaVersion == 10) {
            execSql(getSql("table/orders/create_statement"));
        } else if (newDatabaseSchemaVersion == 11) {
            execSql(getSql("table/orders/upgrade_v11"));
        } else if (newDatabaseSchemaVersion == 12) {
            execSql(getSql("table/orders/upgrade_v12"));
        } else if (newDatabaseSchemaVersion == 13) {
            execSql(getSql("table/orders/upgrade_v13"));
        } else if (newDatabaseSchemaVersion == 14) {
            // Only the version 14 step wraps failures into an SQLException that names the table
            // and version. This includes the RuntimeException getSql throws when no script is
            // found.
            try {
                execSql(getSql("table/orders/upgrade_v14"));
            } catch (Exception e) {
                throw new SQLException("Failed to upgrade table " + NAME + " to schema version 14", e);
            }
        }
    }

    /**
     * Returns {min, max}. With rows numbered 5 to 9 the result is {5, 9}. An empty table gives SQL
     * NULLs, which getInt reads as 0, so the result is {1, 0}. Any SQLException gives {0, 0}.
     */
    public static int[] getUsedOrderIdRange(@NotNull DataSource dataSource) {
        try (Connection conn = dataSource.getConnection()) {
            String sql = String.format("SELECT MAX(laufnummer) AS max, MIN(laufnummer) AS min FROM %s;", NAME);
            try (PreparedStatement statement = conn.prepareStatement(sql);
                    ResultSet result = statement.executeQuery()) {

            int max = -1;
            int min = -1;

            if (result.next()) {
                max = result.getInt("max");
                min = result.getInt("min");
            }

            // A minimum of 0, whether it comes from NULL or from a stored 0, is raised to 1, so a
            // laufnummer of 0 is never reported as the minimum.
            if (min == 0)
                min = 1;

            conn.close();

            return new int[] {min, max};
            }
        } catch (SQLException e) {
            return new int[] {0, 0};
        }
    }

}
