/*
 * Reads and writes NotDelivered rows in the notdelivered table over JDBC connections taken from an
 * injected DataSource. The insert and the lookup by customer number and running number fetch their
 * SQL text from SQLProvider by key, while the full listing uses an inline SELECT. Both readers
 * turn rows into objects through one shared row mapper, and each SQLException is wrapped in
 * OperationFailedException. Each call opens its own connection and closes it when the call ends.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.NotDelivered;
import belsaro.database.exceptions.NoResultException;
import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;

public class NotDeliveredDao implements INotDeliveredDao {

    /**
     * These are lookup keys passed to SQLProvider.getSql, not SQL text: save uses the insert key,
     * and get uses the key for selecting by customer number and running number.
     */
    private static final String SQL_INSERT = "dao/notdelivered/insert";
    private static final String SQL_SELECT_BY_KDNR_LANR = "dao/notdelivered/select_by_kundennummer_and_laufnummer";

    private DataSource dataSource;
    private SQLProvider sqlProvider;

    /**
     * Guice calls this constructor and supplies the DataSource for connections and the SQLProvider
     * for statement text.
     */
    @Inject
    public NotDeliveredDao(DataSource dataSource, SQLProvider sqlProvider) {
        this.dataSource = dataSource;
        this.sqlProvider = sqlProvider;
    }

    /**
     * Maps every row of the table in the order the database returns them, and returns an empty
     * list when the table has no rows.
     */
    @Override
    public List<NotDelivered> getAll() throws OperationFailedException {
        try (Connection conn = this.dataSource.getConnection()) {
            PreparedStatement preparedStatement = conn.prepareStatement("SELECT * FROM notdelivered;");
            ResultSet resultSet = preparedStatement.executeQuery();

            List<NotDelivered> notDeliveredList = new ArrayList<>();
            while (resultSet.next()) {
                NotDelivered notDelivered = createFromResultSetRow(resultSet);
                notDeliveredList.add(notDelivered);
            }
            resultSet.close();
            return notDeliveredList;
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    @Override
    public NotDelivered get(@NotNull String kundennummer, long laufnummer) throws OperationFailedException, NoResultException {
        // Rejects a null customer number before any connection is opened.
        if (kundennummer == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter of belsaro/database/dao/NotDeliveredDao.get must not be null");
        try (Connection conn = this.dataSource.getConnection()) {
            String sqlString = this.sqlProvider.getSql(SQL_SELECT_BY_KDNR_LANR);
            PreparedStatement statement = conn.prepareStatement(sqlString);
            statement.setString(1, kundennummer);
            statement.setLong(2, laufnummer);
            ResultSet result = statement.executeQuery();
            // Only the first matching row is mapped. When no row matches, the caller gets
            // NoResultException instead of null.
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
     * Reads the row the cursor currently points at, so the caller must already have called next()
     * and seen true.
     */
    private NotDelivered createFromResultSetRow(@NotNull ResultSet resultSet) throws SQLException {
        if (resultSet == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter of belsaro/database/dao/NotDeliveredDao.createFromResultSetRow must not be null");
        String kundennummer = resultSet.getString("kundennummer");
        long laufnummer = resultSet.getLong("laufnummer");

        String belegnummer = resultSet.getString("belegnummer");
        Date sqlBelegdatum = resultSet.getDate("belegdatum");
        // A SQL NULL date stays null; otherwise its millisecond value is copied into a plain
        // java.util.Date.
        java.util.Date belegdatum = sqlBelegdatum != null ? new java.util.Date(sqlBelegdatum.getTime()) : null;
        Date sqlLiefertermin = resultSet.getDate("liefertermin");
        java.util.Date liefertermin = sqlLiefertermin != null ? new java.util.Date(sqlLiefertermin.getTime()) : null;
        String artikelnummer = resultSet.getString("artikelnummer");
        String artikelbezeichnung1 = resultSet.getString("artikelbezeichnung1");
        // JDBC getInt returns 0 for SQL NULL, so a missing bestellmenge, offene_menge or belegart
        // arrives as 0, not as null.
        int bestellmenge = resultSet.getInt("bestellmenge");
        int offeneMenge = resultSet.getInt("offene_menge");
        int belegart = resultSet.getInt("belegart");
        // The customer number and running number go to the Builder constructor as the identifying
        // pair, and every other column is set through a setter.
        return new NotDelivered.Builder(kundennummer, laufnummer)
                .setBelegnummer(belegnummer)
                .setBelegdatum(belegdatum)
                .setArtikelnummer(artikelnummer)
                .setArtikelbezeichnung1(artikelbezeichnung1)
                .setBestellmenge(bestellmenge)
                .setOffeneMenge(offeneMenge)
                .setLiefertermin(liefertermin)
                .setBelegart(belegart)
                .build();
    }

    /**
     * Inserts one row. The index counter fills placeholders 1 to 10 in the order below, and that
     * order must match the column order of the SQL stored under SQL_INSERT.
     */
    @Override
    public void save(@NotNull NotDelivered notDelivered) throws OperationFailedException {
        if (notDelivered == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter of belsaro/database/dao/NotDeliveredDao.save must not be null");
        try (Connection conn = this.dataSource.getConnection()) {
            String sqlString = this.sqlProvider.getSql(SQL_INSERT);
            PreparedStatement preparedStatement = conn.prepareStatement(sqlString);
            int index = 1;
            preparedStatement.setString(index++, notDelivered.getKundennummer());
            preparedStatement.setLong(index++, notDelivered.getLaufnummer());
            preparedStatement.setString(index++, notDelivered.getBelegnummer());
            // Reading leaves null dates as null, but here belegdatum, and liefertermin below, must
            // be non-null. Calling getTime() on null throws a NullPointerException, which escapes
            // without being wrapped, and no row is inserted.
            preparedStatement.setDate(index++, new Date(notDelivered.getBelegdatum().getTime()));
            preparedStatement.setString(index++, notDelivered.getArtikelnummer());
            preparedStatement.setString(index++, notDelivered.getArtikelbezeichnung1());
            preparedStatement.setInt(index++, notDelivered.getBestellmenge());
            preparedStatement.setInt(index++, notDelivered.getOffeneMenge());
            preparedStatement.setDate(index++, new Date(notDelivered.getLiefertermin().getTime()));
            preparedStatement.setInt(index++, notDelivered.getBelegart());
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }
}
