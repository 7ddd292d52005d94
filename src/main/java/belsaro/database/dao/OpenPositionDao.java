/*
 * Reads and writes OpenPosition rows in the openpositions table over JDBC connections from an
 * injected DataSource, fetching statement text from SQLProvider by key except for the inline full
 * listing. Three readers (the full listing, the lookup by customer number and running number, and
 * the date-range query) pass each row through one shared mapper, and the insert binds the same
 * fields in a fixed order. Each SQLException is wrapped in OperationFailedException, and each call
 * opens and closes its own connection.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.OpenPosition;
import belsaro.database.exceptions.NoResultException;
import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;

public class OpenPositionDao implements IOpenPositionDao {

    /**
     * These are lookup keys for SQLProvider.getSql, not SQL text. The date-range query uses three
     * further keys written inline in its branches.
     */
    private static final String SQL_INSERT = "dao/openposition/insert";
    private static final String SQL_SELECT_BY_KDNR_LANR = "dao/openposition/select_by_kundennummer_and_laufnummer";

    private DataSource dataSource;
    private SQLProvider sqlProvider;

    /**
     * Guice calls this constructor and supplies the DataSource for connections and the SQLProvider
     * for statement text.
     */
    @Inject
    public OpenPositionDao(DataSource dataSource, SQLProvider sqlProvider) {
        this.dataSource = dataSource;
        this.sqlProvider = sqlProvider;
    }

    /**
     * Maps every row of the openpositions table in the order the database returns them, and
     * returns an empty list when the table has no rows.
     */
    @Override
    public List<OpenPosition> loadAll() throws OperationFailedException {
        try (Connection conn = this.dataSource.getConnection()) {
            PreparedStatement preparedStatement = conn.prepareStatement("SELECT * FROM openpositions;");
            ResultSet resultSet = preparedStatement.executeQuery();

            List<OpenPosition> openPositions = new ArrayList<>();
            while (resultSet.next()) {
                OpenPosition openPosition = createFromResultSetRow(resultSet);
                openPositions.add(openPosition);
            }
            resultSet.close();
            return openPositions;
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    @Override
    public OpenPosition get(@NotNull String kundennummer, long laufnummer) throws OperationFailedException, NoResultException {
        // Rejects a null customer number before a connection is opened.
        if (kundennummer == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter of belsaro/database/dao/OpenPositionDao.get must not be null");
        try (Connection conn = this.dataSource.getConnection()) {
            String sqlString = this.sqlProvider.getSql(SQL_SELECT_BY_KDNR_LANR);
            PreparedStatement statement = conn.prepareStatement(sqlString);
            statement.setString(1, kundennummer);
            statement.setLong(2, laufnummer);
            ResultSet result = statement.executeQuery();
            // Only the first matching row is mapped. When no row matches, the caller gets
            // NoResultException rather than null.
            if (result.next()) {
                return createFromResultSetRow(result);
            } else {
                throw new NoResultException();
            }
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * Reads the row under the cursor, so the caller must have advanced it with next() first.
     */
    private OpenPosition createFromResultSetRow(@NotNull ResultSet resultSet) throws SQLException {
        if (resultSet == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter of belsaro/database/dao/OpenPositionDao.createFromResultSetRow must not be null");
        String kundennummer = resultSet.getString("kundennummer");
        long laufnummer = resultSet.getLong("laufnummer");

        String belegnummer = resultSet.getString("belegnummer");
        Date sqlBelegdatum = resultSet.getDate("belegdatum");
        // SQL NULL dates stay null; otherwise their millisecond value is copied into a plain
        // java.util.Date.
        java.util.Date belegdatum = sqlBelegdatum != null ? new java.util.Date(sqlBelegdatum.getTime()) : null;
        // JDBC getBigDecimal returns null for SQL NULL, so a missing ursprungsbetrag or restbetrag
        // reaches the Builder as null.
        BigDecimal ursprungsbetrag = resultSet.getBigDecimal("ursprungsbetrag");
        BigDecimal restbetrag = resultSet.getBigDecimal("restbetrag");
        Date sqlFaelligkeitsdatum = resultSet.getDate("faelligkeitsdatum");
        java.util.Date faelligkeitsdatum = sqlFaelligkeitsdatum != null ? new java.util.Date(sqlFaelligkeitsdatum.getTime()) : null;
        String zusatz1 = resultSet.getString("zusatz1");
        // The customer number and running number form the Builder's identifying pair, and every
        // other column is set through a setter.
        return new OpenPosition.Builder(kundennummer, laufnummer)
                .setBelegnummer(belegnummer)
                .setBelegdatum(belegdatum)
                .setUrsprungsbetrag(ursprungsbetrag)
                .setRestbetrag(restbetrag)
                .setFaelligkeitsdatum(faelligkeitsdatum)
                .setZusatz1(zusatz1)
                .build();
    }

    /**
     * Inserts one row. Placeholders 1 to 8 are filled in the order below, which must match the
     * column order of the SQL stored under SQL_INSERT.
     */
    @Override
    public void save(@NotNull OpenPosition openPosition) throws OperationFailedException {
        if (openPosition == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter of belsaro/database/dao/OpenPositionDao.save must not be null");
        try (Connection conn = this.dataSource.getConnection()) {
            String sqlString = this.sqlProvider.getSql(SQL_INSERT);
            PreparedStatement preparedStatement = conn.prepareStatement(sqlString);
            int index = 1;
            preparedStatement.setString(index++, openPosition.getKundennummer());
            preparedStatement.setLong(index++, openPosition.getLaufnummer());
            preparedStatement.setString(index++, openPosition.getBelegnummer());
            // Belegdatum here and faelligkeitsdatum below must be non-null. Calling getTime() on
            // null throws a NullPointerException, which is not wrapped, and no row is inserted.
            preparedStatement.setDate(index++, new Date(openPosition.getBelegdatum().getTime()));
            preparedStatement.setBigDecimal(index++, openPosition.getUrsprungsbetrag());
            preparedStatement.setBigDecimal(index++, openPosition.getRestbetrag());
            preparedStatement.setDate(index++, new Date(openPosition.getFaelligkeitsdatum().getTime()));
            preparedStatement.setString(index++, openPosition.getZusatz1());
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * Load OpenPositions in the given date range. If start is null, all entries older than end will be retrieved.
     * If end is null, all entries younger than start will be loaded and if both are null, an IllegalArgumentException is thrown.
     *
     * @param start Earliest timestamp to be fetched
     * @param end   Latest timestamp to be fetched
     * @return List of OpenPositions in the given range. May be empty if no data is available
     * @throws OperationFailedException
     * @throws IllegalArgumentException If both start and end are null
     */
    @Override
    public List<OpenPosition> loadOpenPositionsInDateRange(java.util.Date start, java.util.Date end)
            throws OperationFailedException, IllegalArgumentException {
        // The connection is opened before the arguments are checked, so the case where both are
        // null still opens and then closes one.
        try (Connection conn = this.dataSource.getConnection()) {
            // Timestamp keeps the full millisecond time, not only the date, so the bounds are
            // passed to the query at time precision.
            Timestamp startTimestamp = start != null ? new Timestamp(start.getTime()) : null;
            Timestamp endTimestamp = end != null ? new Timestamp(end.getTime()) : null;

            PreparedStatement preparedStatement = null;
            // The choice of query depends on which bounds are present. For example, a start with a
            // null end selects the modified-after query, with start as its single parameter. A
            // null start with an end selects the modified-before query, with end as its single
            // parameter.
            if (startTimestamp != null && endTimestamp != null) {
                String SQL = this.sqlProvider.getSql("dao/openposition/select_modified_between_timestamps");
                preparedStatement = conn.prepareStatement(SQL);
                preparedStatement.setTimestamp(1, startTimestamp);
                preparedStatement.setTimestamp(2, endTimestamp);
            } else if (startTimestamp != null && endTimestamp == null) {
                String SQL = this.sqlProvider.getSql("dao/openposition/select_modified_after_timestamp");
                preparedStatement = conn.prepareStatement(SQL);
                preparedStatement.setTimestamp(1, startTimestamp);
            } else if (startTimestamp == null && endTimestamp != null) {
                String SQL = this.sqlProvider.getSql("dao/openposition/select_modified_before_timestamp");
                preparedStatement = conn.prepareStatement(SQL);
                preparedStatement.setTimestamp(1, endTimestamp);
            } else if (startTimestamp == null && endTimestamp == null) {
                // IllegalArgumentException is not a SQLException, so it passes the catch
                // unwrapped, and try-with-resources still closes the connection.
                throw new IllegalArgumentException("Either start or end has to be != null");
            }

            // preparedStatement is non-null here because the four branches cover every combination
            // of null and non-null bounds, and the last one throws.
            ResultSet resultSet = preparedStatement.executeQuery();
            List<OpenPosition> result = new ArrayList<>();
            // If no row falls in the range, the result is an empty list.
            while (resultSet.next()) {
                OpenPosition openPosition = createFromResultSetRow(resultSet);
                result.add(openPosition);
            }
            return result;
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }
}
