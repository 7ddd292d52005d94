/*
 * Loads and updates IGPreis rows over JDBC using SQL text looked up in SQLProvider. loadAll maps
 * each result row through createIgPreisFromResultSetRow and collects the entities into a HashSet.
 * Rows that are equal under IGPreis's equals therefore collapse into one entry. update binds the
 * entity's six fields by position. Any SQLException is wrapped in OperationFailedException.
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

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.IGPreis;
import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;

public class IGPreisDao implements IIGPreisDao {
    private DataSource dataSource;
    private SQLProvider sqlProvider;

    @Inject
    public IGPreisDao(DataSource dataSource, SQLProvider sqlProvider) {
        this.dataSource = dataSource;
        this.sqlProvider = sqlProvider;
    }

    @Override
    public Set<IGPreis> loadAll() throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement selectStatement = conn.prepareStatement(sqlProvider.getSql("dao/igpreis/select_all"));
            Set<IGPreis> result = new HashSet<>();
            ResultSet resultSet = selectStatement.executeQuery();
            while (resultSet.next()) {
                IGPreis preis = createIgPreisFromResultSetRow(resultSet);
                result.add(preis);
            }
            return result;
        } catch(SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    @Override
    public void update(@NotNull IGPreis preis) throws OperationFailedException {
        try(Connection conn = dataSource.getConnection()) {
            PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql("dao/igpreis/update"));
            // The id goes to placeholder 1 and the five data fields to 2 through 6. Reordering
            // these calls means the statement's placeholders must be reordered too.
            ps.setLong(1, preis.getId());
            ps.setString(2, preis.getArtikelnummer());
            ps.setString(3, preis.getVerkaufsart());
            ps.setString(4, preis.getVerkaufscode());
            ps.setBigDecimal(5, preis.getPreis());
            ps.setString(6, preis.getZeilenrabattZulassen());
            ps.executeUpdate();
        } catch(SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    private IGPreis createIgPreisFromResultSetRow(ResultSet resultSet) throws SQLException {
        // A SQL NULL id becomes 0 through getLong, so the id set below is never null.
        Long id = resultSet.getLong("id");
        String artikelnummer = resultSet.getString("artikelnummer");
        String verkaufsart = resultSet.getString("verkaufsart");
        String verkaufscode = resultSet.getString("verkaufscode");
        // getBigDecimal returns null for a SQL NULL price.
        BigDecimal preis = resultSet.getBigDecimal("preis");
        String zeilenrabattZulassen = resultSet.getString("zeilenrabattZulassen");
        IGPreis p = new IGPreis(artikelnummer, verkaufsart, verkaufscode, preis, zeilenrabattZulassen);
        // The constructor takes no id, so the id is applied afterwards.
        p.setId(id);
        return p;
    }
}
