/*
 * Loads and updates IGRabatt rows over JDBC, taking its SQL text from SQLProvider by key. loadAll
 * turns each row into an IGRabatt through createIgRabattFromResultSetRow and gathers them in a
 * HashSet, so entries that are equal under IGRabatt's equals are merged. update binds the id,
 * codes and discount by position. A SQLException ends in OperationFailedException.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import belsaro.database.data.IGRabatt;
import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;

public class IGRabattDao implements IIGRabattDao {
    private DataSource dataSource;
    private SQLProvider sqlProvider;

    @Inject
    public IGRabattDao(DataSource dataSource, SQLProvider sqlProvider) {
        this.dataSource = dataSource;
        this.sqlProvider = sqlProvider;
    }

    @Override
    public Set<IGRabatt> loadAll() throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement selectStatement = conn.prepareStatement(sqlProvider.getSql("dao/igrabatt/select_all"));
            Set<IGRabatt> result = new HashSet<>();
            ResultSet resultSet = selectStatement.executeQuery();
            while (resultSet.next()) {
                IGRabatt p = createIgRabattFromResultSetRow(resultSet);
                result.add(p);
            }
            return result;
        } catch(SQLException e) {
            throw new OperationFailedException();
        }
    }

    @Override
    public void update(IGRabatt rabatt) throws OperationFailedException {
        try(Connection conn = dataSource.getConnection()) {
            PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql("dao/igrabatt/update"));
            // The id goes to placeholder 1, then code, verkaufscode and zeilenrabatt; the order
            // must match the SQL under "dao/igrabatt/update".
            ps.setLong(1, rabatt.getId());
            ps.setString(2, rabatt.getCode());
            ps.setString(3, rabatt.getVerkaufscode());
            ps.setBigDecimal(4, rabatt.getZeilenrabatt());
            ps.executeUpdate();
        } catch(SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    private IGRabatt createIgRabattFromResultSetRow(ResultSet resultSet) throws SQLException {
        // getLong yields 0 for a SQL NULL id, and getBigDecimal below yields null for a NULL
        // discount.
        Long id = resultSet.getLong("id");
        String code = resultSet.getString("code");
        String verkaufscode = resultSet.getString("verkaufscode");
        BigDecimal zeilerabatt = resultSet.getBigDecimal("zeilenrabatt");
        // Unlike IGPreis, the id is passed directly to the constructor.
        return new IGRabatt(id, code, verkaufscode, zeilerabatt);
    }
}
