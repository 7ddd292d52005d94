/*
 * Reads and writes Price rows with plain JDBC on the injected DataSource, fetching statement text
 * by key from SQLProvider. Writes bind fifteen values in a fixed order through
 * setPreparedStatementValues and reads rebuild Price objects through
 * extractPriceFromSelectedResultSetRow, so both must match the stored statements and the table's
 * columns. savePrice updates or inserts depending on whether the price has an id, while saveBatch
 * only inserts. SQLException is wrapped in OperationFailedException, with an error mail sent first
 * in the save and loadAllPrices paths.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import belsaro.database.data.Price;
import belsaro.database.sql.SQLProvider;
import belsaro.database.tables.TablePrices;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;
import belsaro.utils.PreparedStatementUtils;

public class PriceDao
    extends AbstractBaseDao
    implements IPriceDao {

    /**
     * These constants are lookup keys passed to SQLProvider.getSql, not SQL text.
     */
    public static final String SQL_INSERT = "dao/price/insert";
    public static final String SQL_UPDATE = "dao/price/update";
    public static final String SQL_SELECT_AFTER_TIMESTAMP = "dao/price/select_after_timestamp";
    public static final String SQL_SELECT_BETWEEN_TIMESTAMPS = "dao/price/select_between_timestamps";
    public static final String SQL_SELECT_BEFORE_TIMESTAMP = "dao/price/select_before_timestamp";
    public static final String SQL_SELECT_GEAENDERT_TIMESTAMP = "dao/price/select_geaendert_timestamp";

    private DataSource dataSource;
    private SQLProvider sqlProvider;

    @Inject
    public PriceDao(DataSource dataSource, SQLProvider sqlProvider) {
        this.dataSource = dataSource;
        this.sqlProvider = sqlProvider;
    }

    @Override
    public void savePrice(Price price) throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {
            // A price read from the table is updated in its row; a new one is inserted and keeps
            // the generated id, so that its next save updates that row.
            if (price.getId() != null) {
                try (PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql(SQL_UPDATE))) {
                    setPreparedStatementValues(price, ps);
                    // The id follows the fifteen value parameters, so the update statement must
                    // take it as its sixteenth placeholder.
                    ps.setLong(16, price.getId());
                    ps.execute();
                }
                return;
            }
            try (PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql(SQL_INSERT), Statement.RETURN_GENERATED_KEYS)) {

                setPreparedStatementValues(price, ps);
                ps.execute();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    // Reads the first generated key of the single inserted row and stores it on
                    // the price.
                    keys.next();
                    price.setId(keys.getLong(1));
                }
            }
        } catch (SQLException e) {
            MailSender.sendErrorMail("Could not saveAndUpdateLagerbestand price " + e.toString());
            throw new OperationFailedException("Could not saveAndUpdateLagerbestand price", e);
        }
    }

    @Override
    public void saveBatch(Price... prices) throws OperationFailedException {
        // Collecting into a HashSet keeps prices that are equal by Price.equals only once, so such
        // duplicates are inserted a single time.
        Set<Price> ps = new HashSet<>(Arrays.asList(prices));

        saveBatch(ps);
    }

    /**
     * Inserts every price with one statement in a single JDBC batch; generated ids are not read
     * back, and prices that already carry an id are still inserted as new rows.
     */
    @Override
    public void saveBatch(Set<Price> prices) throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql(SQL_INSERT))) {

                for (Price price : prices) {
                    setPreparedStatementValues(price, ps);
                    ps.addBatch();
                }

                ps.executeBatch();
            }
        } catch (SQLException e) {
            MailSender.sendErrorMail("Could not saveAndUpdateLagerbestand prices " + e.toString());
            throw new OperationFailedException("Could not saveAndUpdateLagerbestand prices", e);
        }
    }

    /**
     * Parameter indexes 1 to 15 must follow the placeholder order in the SQL_INSERT and SQL_UPDATE
     * statements.
     */
    private void setPreparedStatementValues(Price price, PreparedStatement ps) throws SQLException {
        ps.setString(1, price.getPreislistenkennzeichen());
        ps.setString(2, price.getArtikelnummer());
        ps.setString(3, price.getKundennummer());
        ps.setInt(4, price.getPreisgruppe());
        ps.setString(5, price.getWaehrungskennzeichen());
        // preis1 is required: it is bound as plain text, so 1.5E+3 becomes "1500", and a null
        // would throw NullPointerException. Prices 2 to 4 and geaendert may be null.
        ps.setString(6, price.getPreis1().toPlainString());
        PreparedStatementUtils.setBigDecimalOrNull(7, ps, price.getPreis2());
        PreparedStatementUtils.setBigDecimalOrNull(8, ps, price.getPreis3());
        PreparedStatementUtils.setBigDecimalOrNull(9, ps, price.getPreis4());
        ps.setInt(10, price.getPreis2AbMenge());
        ps.setInt(11, price.getPreis3AbMenge());
        ps.setInt(12, price.getPreis4AbMenge());
        PreparedStatementUtils.setTimestampOrNull(13, ps, price.getGeaendert());
        ps.setString(14, price.getKennzeichen());
        ps.setString(15, price.getZusatz());
    }

    @Override
    public Set<Price> loadAllPrices() throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sqlProvider.getSql("dao/price/select_all"));
                 ResultSet rs = ps.executeQuery()) {

            int columnCount = rs.getMetaData().getColumnCount();

            // A result without columns cannot be mapped, so an empty set is returned without
            // reading any row.
            if (columnCount <= 0) {
                return Collections.emptySet();
            }

            // The column count only sets the initial capacity; the set grows with the rows.
            Set<Price> result = new HashSet<>(columnCount);

            while (rs.next()) {
                Price p = extractPriceFromSelectedResultSetRow(rs);
                // Rows that build equal Price objects are kept only once in the set.
                result.add(p);
            }

            return result;
            }
        } catch (SQLException e) {
            MailSender.sendErrorMail("Could not load all prices " + e.toString());
            throw new OperationFailedException("Could not load all prices", e);
        }
    }

    /**
     * Chooses the statement from the bounds that are given, binding each as epoch milliseconds, so
     * new Date(1000) binds 1000. Both bounds use the between statement, a start alone the
     * geaendert statement, an end alone the before statement. With neither,
     * IllegalArgumentException is thrown before any statement is prepared. Unlike the save and
     * loadAllPrices paths, a failure here sends no error mail.
     */
    @Override
    public List<Price> loadPricesInDateRange(Date start, Date end)
        throws OperationFailedException, IllegalArgumentException {

        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement ps;
            Long startTimestamp = start != null ? start.getTime() : null;
            Long endTimestamp = end != null ? end.getTime() : null;

            if (startTimestamp != null && endTimestamp != null) {
                String SQL = sqlProvider.getSql(SQL_SELECT_BETWEEN_TIMESTAMPS);
                ps = conn.prepareStatement(SQL);
                ps.setLong(1, startTimestamp);
                ps.setLong(2, endTimestamp);
            } else if (startTimestamp != null) {
                String SQL = sqlProvider.getSql(SQL_SELECT_GEAENDERT_TIMESTAMP);
                ps = conn.prepareStatement(SQL);
                ps.setLong(1, startTimestamp);
            } else if (endTimestamp != null) {
                String SQL = sqlProvider.getSql(SQL_SELECT_BEFORE_TIMESTAMP);
                ps = conn.prepareStatement(SQL);
                ps.setLong(1, endTimestamp);
            } else {
                throw new IllegalArgumentException("Either start or end has to be != null");
            }

            // Naming ps in the resource list lets try-with-resources close whichever statement was
            // prepared above.
            try (PreparedStatement stmt = ps; ResultSet rs = stmt.executeQuery()) {
            List<Price> result = new ArrayList<>();

            while (rs.next()) {
                Price p = extractPriceFromSelectedResultSetRow(rs);
                result.add(p);
            }

            return result;
            }
        }
        catch (SQLException e) {
            throw new OperationFailedException("Could not load prices in date range", e);
        }
    }

    /**
     * Maps the current row by column name, so every select statement must return these column
     * labels. preis1 is parsed from text and must not be null, and getInt yields 0 where
     * preisgruppe or a quantity threshold is null.
     */
    private Price extractPriceFromSelectedResultSetRow(ResultSet rs) throws SQLException {
        String preislistenkennzeichen = rs.getString("preislistenkennzeichen");
        String artikelnummer = rs.getString("artikelnummer");
        String kundennummer = rs.getString("kundennummer");
        int preisgruppe = rs.getInt("preisgruppe");
        String waehrungskennzeichen = rs.getString("waehrungskennzeichen");
        BigDecimal preis1 = new BigDecimal(rs.getString("preis1"));
        BigDecimal preis2 = getBigDecimalOrNull(rs.getString("preis2"));
        BigDecimal preis3 = getBigDecimalOrNull(rs.getString("preis3"));
        BigDecimal preis4 = getBigDecimalOrNull(rs.getString("preis4"));
        int preis2AbMenge = rs.getInt("preis2_abmenge");
        int preis3AbMenge = rs.getInt("preis3_abmenge");
        int preis4AbMenge = rs.getInt("preis4_abmenge");
        // getLong returns 0 for NULL, so wasNull is checked and a missing geaendert stays null.
        long geaendertMillis = rs.getLong("geaendert");
        Date geaendert = rs.wasNull() ? null : new Date(geaendertMillis);
        String kennzeichen = rs.getString("kennzeichen");
        String zusatz = rs.getString("zusatz");

        Price price = new Price.Builder()
            .setPreislistenkennzeichen(preislistenkennzeichen)
            .setArtikelnummer(artikelnummer)
            .setKundennummer(kundennummer)
            .setPreisgruppe(preisgruppe)
            .setWaehrungskennzeichen(waehrungskennzeichen)
            .setPreis1(preis1)
            .setPreis2(preis2)
            .setPreis3(preis3)
            .setPreis4(preis4)
            .setPreis2AbMenge(preis2AbMenge)
            .setPreis3AbMenge(preis3AbMenge)
            .setPreis4AbMenge(preis4AbMenge)
            .setGeaendert(geaendert)
            .setKennzeichen(kennzeichen)
            .setZusatz(zusatz)
            .build();
        // Setting the id lets a loaded price take the update path the next time it goes through
        // savePrice.
        price.setId(rs.getLong(TablePrices.COLUMN_ID));
        return price;
    }

}
