/*
 * Stores, reads and deletes customer rows through JDBC. Each public method takes a connection from
 * the injected DataSource and closes it again with try-with-resources, so no connection or
 * statement state is shared between calls. Writes go through either the batch insert or the
 * update, and both bind a Customer positionally through mapCustomer. Every read turns rows back
 * into Customer objects by column name in createCustomerByResultSetRow. Most SQL text comes from
 * SQLProvider under fixed keys, while the criteria search builds its WHERE clause at runtime and
 * binds parameters in the same group order it wrote the placeholders. Several failure paths send
 * an error mail through MailSender before rethrowing the SQLException wrapped in
 * OperationFailedException.
 */
package belsaro.database.dao;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.Customer;
import belsaro.database.exceptions.NoResultException;
import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;
import belsaro.utils.PreparedStatementUtils;

/**
 * Holds no state beyond the two injected collaborators. The SQL keys it resolves through
 * SQLProvider are the constants below plus the literal keys in update and
 * loadCustomerByKundennummer.
 */
public class CustomerDao implements ICustomerDao {

    /**
     * These are keys handed to SQLProvider.getSql, not SQL text. The statement each key resolves
     * to must use the placeholder layout its calling method binds; for the insert that is 88
     * positional parameters filled by mapCustomer.
     */
    public static final String SQL_INSERT = "dao/customer/insert";
    public static final String SQL_DELETE = "dao/customer/delete_by_kundennummer";
    /**
     * loadCustomersInDateRange picks one of these three keys from which of start and end is set.
     * The between statement is bound with two parameters (start at 1, end at 2); the after and
     * before statements are bound with one each.
     */
    public static final String SQL_SELECT_BETWEEN_TIMESTAMPS = "dao/customer/select_between_timestamps";
    public static final String SQL_SELECT_AFTER_TIMESTAMP = "dao/customer/select_after_timestamp";
    public static final String SQL_SELECT_BEFORE_TIMESTAMP = "dao/customer/select_before_timestamp";

    /**
     * Supplies a fresh connection in every method. Each connection is closed at the end of its
     * try-with-resources block, so nothing is held open between calls.
     */
    private DataSource dataSource;
    private SQLProvider sqlProvider;

    /**
     * Guice constructor injection supplies both collaborators. Neither is checked for null here,
     * so a missing one only surfaces as a NullPointerException on the first method call that uses
     * it.
     */
    @Inject
    public CustomerDao(DataSource dataSource, SQLProvider sqlProvider) {
        this.dataSource = dataSource;
        this.sqlProvider = sqlProvider;
    }

    /**
     * Reads the whole table with inline SQL rather than a provider key and maps each row in result
     * order. An empty table yields an empty list, not an exception.
     */
    @Override
    public List<Customer> loadAll() throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement preparedStatement = conn.prepareStatement("SELECT * FROM customers;");
            ResultSet resultSet = preparedStatement.executeQuery();
            List<Customer> customers = new ArrayList<>();
            while (resultSet.next()) {
                customers.add(createCustomerByResultSetRow(resultSet));
            }
            resultSet.close();
            return customers;
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * A single save is routed through the collection batch path, so it shares the insert binding,
     * the error mail and the exception wrapping.
     */
    @Override
    public void saveCustomer(Customer customer) throws OperationFailedException, IllegalArgumentException {
        if(customer == null) {
            throw new IllegalArgumentException("customer can't be null");
        }
        // Collections.singleton gives an immutable one-element collection, which is enough because
        // saveBatch only iterates it.
        final Collection<Customer> customers = Collections.singleton(customer);
        saveBatch(customers);
    }

    /**
     * Rejects null or zero-length varargs here, then passes a fixed-size list view of the array to
     * the collection overload, which checks for emptiness again.
     */
    @Override
    public void saveBatch(Customer... customers) throws OperationFailedException, IllegalArgumentException {
        if(customers == null || customers.length == 0) {
            throw new IllegalArgumentException("customers can't be null or empty");
        }
        saveBatch(Arrays.asList(customers));
    }

    /**
     * Requires a non-empty customer number, because it is the row key bound after the 88 data
     * columns. A whitespace-only number passes this Guava check, unlike the trimmed checks in the
     * load and delete methods. A null customer throws NullPointerException at the first getter.
     */
    @Override
    public void update(Customer customer) throws OperationFailedException {
        if(Strings.isNullOrEmpty(customer.getKundennummer())) {
            throw new IllegalArgumentException("Cant update customer without valid number");
        }
        try (Connection conn = dataSource.getConnection()) {
            // The statement text comes from the provider key dao/customer/update, which is not one
            // of the public constants.
            PreparedStatement preparedStatement = conn.prepareStatement(
                    sqlProvider.getSql("dao/customer/update"));
            // mapCustomer binds positions 1 to 88, so the update statement must list its columns
            // in the same order as the insert.
            mapCustomer(preparedStatement, customer);
            // Position 89 is the first index after the data columns and carries the customer
            // number that selects the row to change.
            preparedStatement.setString(89, customer.getKundennummer());
            // The affected row count is not inspected, so updating a number that has no row
            // finishes without any error.
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * Binds every customer onto one prepared insert, queues each with addBatch and sends them all
     * in a single executeBatch call. For two customers that means two rounds of 88 bindings and
     * one executeBatch.
     */
    @Override
    public void saveBatch(Collection<Customer> customers) throws OperationFailedException, IllegalArgumentException {
        if(customers == null || customers.size() == 0) {
            throw new IllegalArgumentException("customers can't be null or empty");
        }
        // Resolved before the try so that the SQL text is still in scope for the error mail and
        // the exception message in the catch.
        final String sql = sqlProvider.getSql(SQL_INSERT);
        try(Connection conn = dataSource.getConnection()) {
            final PreparedStatement preparedStatement = conn.prepareStatement(sql);
            for(Customer customer : customers) {
                // Rebinding all 88 positions for each customer overwrites the previous customer's
                // values before the next addBatch, so no value carries over from one row to the
                // next.
                mapCustomer(preparedStatement, customer);
                preparedStatement.addBatch();
            }
            preparedStatement.executeBatch();
        } catch (SQLException e) {
            // The mail is sent before the exception is thrown, so callers only see the failure
            // after the mail call has returned.
            MailSender.sendErrorMail(sql + " --CustomerDao.saveBatch(Collection) failed " + e.toString());
            throw new OperationFailedException(sql + " --CustomerDao.saveBatch(Collection) failed", e);
        }
    }

    /**
     * Binds the customer to positional parameters 1 to 88, in a fixed order: number, type, group,
     * names, address, contact data, pricing, bank data, block status, revenues (previous year
     * January to December, then current year), open items, extras, the representative fields, and
     * kundennummer1 to kundennummer20. Adding, removing or reordering a line shifts every later
     * position and must be matched in both the insert and update statements.
     */
    private void mapCustomer(PreparedStatement ps, final Customer customer) throws SQLException {
        // Post-increment hands out 1, 2, 3 and so on. After the last binding, index stands at 89,
        // which is why update puts its key there.
        int index = 1;
        ps.setString(index++, customer.getKundennummer());
        ps.setString(index++, customer.getKundentyp());
        PreparedStatementUtils.setIntegerOrNull(index++, ps, customer.getKundengruppe());
        ps.setString(index++, customer.getKurzbezeichnung());
        ps.setString(index++, customer.getName1());
        ps.setString(index++, customer.getName2());
        ps.setString(index++, customer.getStrasseHausnr());
        ps.setString(index++, customer.getPostleitzahl());
        ps.setString(index++, customer.getOrt());
        ps.setString(index++, customer.getAnsprechpartner());
        ps.setString(index++, customer.getVertreternummer());
        ps.setString(index++, customer.getTelefon());
        ps.setString(index++, customer.getMobiltelefon());
        ps.setString(index++, customer.getFax());
        ps.setString(index++, customer.getEmail());
        ps.setString(index++, customer.getLaenderkennzeichen());
        final Customer.Sprachkennzeichen sprachkennzeichen = customer.getSprachkennzeichen(); //can be null == Language unknown
        // A null Sprachkennzeichen becomes a null Integer here instead of calling getValue on
        // null. createCustomerByResultSetRow turns a NULL column back into a null
        // Sprachkennzeichen, and Preisgruppe and Sperrvermerk below follow the same pattern.
        PreparedStatementUtils.setIntegerOrNull(index++, ps, sprachkennzeichen != null ? sprachkennzeichen.getValue() : null);
        ps.setString(index++, customer.getPreislistenkennzeichen());
        final Customer.Preisgruppe preisgruppe = customer.getPreisgruppe();
        PreparedStatementUtils.setIntegerOrNull(index++, ps, preisgruppe != null ? preisgruppe.getValue() : null);
        ps.setBoolean(index++, customer.getPreislistenzwang());
        ps.setBigDecimal(index++, customer.getRabatt1());
        ps.setBigDecimal(index++, customer.getRabatt2());
        ps.setString(index++, customer.getBankName());
        ps.setString(index++, customer.getBankleitzahlIban());
        ps.setString(index++, customer.getKontonummer());
        ps.setString(index++, customer.getEinkaufsverbandName());
        ps.setString(index++, customer.getEinkaufsverbandNummer());
        ps.setString(index++, customer.getLieferkonditionen());
        ps.setString(index++, customer.getZahlungsart());
        final Customer.Sperrvermerk sperrvermerk = customer.getSperrvermerk();
        PreparedStatementUtils.setIntegerOrNull(index++, ps, sperrvermerk != null ? sperrvermerk.getValue() : null);
        ps.setString(index++, customer.getSperrgrund());
        // The yearly totals sit at positions 32 and 33. The previous-year months January to
        // December take 34 to 45 and the current-year months take 46 to 57, so the SQL column list
        // must keep the January-to-December order within each year.
        ps.setBigDecimal(index++, customer.getUmsatzGesamtVorjahr());
        ps.setBigDecimal(index++, customer.getUmsatzGesamtAktuellesJahr());
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.JANUARY));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.FEBRUARY));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.MARCH));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.APRIL));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.MAY));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.JUNE));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.JULY));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.AUGUST));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.SEPTEMBER));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.OCTOBER));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.NOVEMBER));
        ps.setBigDecimal(index++, customer.getUmsatzVorjahr(Customer.Month.DECEMBER));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.JANUARY));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.FEBRUARY));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.MARCH));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.APRIL));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.MAY));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.JUNE));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.JULY));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.AUGUST));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.SEPTEMBER));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.OCTOBER));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.NOVEMBER));
        ps.setBigDecimal(index++, customer.getUmsatzAktuellesJahr(Customer.Month.DECEMBER));
        // Open items take positions 58 and 59, followed by the extra text and representative
        // fields at 60 to 68.
        ps.setBigDecimal(index++, customer.getOffenePosten());
        ps.setBigDecimal(index++, customer.getOffenePostenFaellig());
        ps.setString(index++, customer.getZusatz1());
        ps.setString(index++, customer.getZusatz2());
        ps.setString(index++, customer.getKoordinaten());
        ps.setString(index++, customer.getKommentare());
        ps.setString(index++, customer.getDebitorenpreisgruppe());
        ps.setString(index++, customer.getDebitorenrabattgruppe());
        ps.setString(index++, customer.getAdresse2());
        ps.setString(index++, customer.getVertreterName());
        ps.setString(index++, customer.getVertreterTelefon());
        // kundennummer1 to kundennummer20 fill the last twenty positions, 69 to 88.
        ps.setString(index++, customer.getKundennummer1());
        ps.setString(index++, customer.getKundennummer2());
        ps.setString(index++, customer.getKundennummer3());
        ps.setString(index++, customer.getKundennummer4());
        ps.setString(index++, customer.getKundennummer5());
        ps.setString(index++, customer.getKundennummer6());
        ps.setString(index++, customer.getKundennummer7());
        ps.setString(index++, customer.getKundennummer8());
        ps.setString(index++, customer.getKundennummer9());
        ps.setString(index++, customer.getKundennummer10());
        ps.setString(index++, customer.getKundennummer11());
        ps.setString(index++, customer.getKundennummer12());
        ps.setString(index++, customer.getKundennummer13());
        ps.setString(index++, customer.getKundennummer14());
        ps.setString(index++, customer.getKundennummer15());
        ps.setString(index++, customer.getKundennummer16());
        ps.setString(index++, customer.getKundennummer17());
        ps.setString(index++, customer.getKundennummer18());
        ps.setString(index++, customer.getKundennummer19());
        ps.setString(index++, customer.getKundennummer20());
    }

    /**
     * Looks up a customer by number. Only the first row is mapped, so any further rows the select
     * returns for the same number are ignored.
     */
    @Override
    public Customer loadCustomerByKundennummer(String kundennummer)
            throws OperationFailedException, IllegalArgumentException, NoResultException {
        // The trim check rejects whitespace-only input before any connection is opened.
        if(kundennummer == null || kundennummer.trim().length() == 0) {
            throw new IllegalArgumentException("kundennummer can't be null or empty");
        }
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement preparedStatement = conn.prepareStatement(
                    sqlProvider.getSql("dao/customer/select_by_kundennummer"));
            preparedStatement.setString(1, kundennummer);
            ResultSet resultSet = preparedStatement.executeQuery();
            // An empty result raises NoResultException instead of returning null, so callers never
            // receive a null customer from this method.
            if(!resultSet.next()) {
                throw new NoResultException();
            }
            return createCustomerByResultSetRow(resultSet);
        } catch (SQLException e) {
            MailSender.sendErrorMail("CustomerDao.loadCustomerByKundennummer() failed " + e.toString());
            throw new OperationFailedException("CustomerDao.loadCustomerByKundennummer() failed", e);
        }
    }

    /**
     * Maps the row under the cursor, so the caller must already have called next() and got true.
     * Columns are read by name, so the column order of SELECT * does not matter here, unlike the
     * positional binding in mapCustomer. A new column must therefore be added here, in mapCustomer
     * and in the provider statements.
     */
    private Customer createCustomerByResultSetRow(ResultSet resultSet) throws SQLException {
        String kundennummer = resultSet.getString("kundennummer");
        String kundentyp = resultSet.getString("kundentyp");
        // getInt returns 0 for SQL NULL, so wasNull must be checked right after this read, before
        // any other getter runs. A NULL kundengruppe thus becomes null rather than 0.
        Integer kundengruppe = resultSet.getInt("kundengruppe");
        if(resultSet.wasNull()) {
            kundengruppe = null;
        }
        String kurzbezeichnung = resultSet.getString("kurzbezeichnung");
        String name1 = resultSet.getString("name1");
        String name2 = resultSet.getString("name2");
        String strasseHausnr = resultSet.getString("strasse_hausnr");
        String postleitzahl = resultSet.getString("postleitzahl");
        String ort = resultSet.getString("ort");
        String ansprechpartner = resultSet.getString("ansprechpartner");
        String vertreternummer = resultSet.getString("vertreternummer");
        String telefon = resultSet.getString("telefon");
        // The column is named handy but feeds setMobiltelefon, and mapCustomer binds the same
        // value from getMobiltelefon at position 13.
        String handy = resultSet.getString("handy");
        String fax = resultSet.getString("fax");
        String email = resultSet.getString("email");
        String laenderkennzeichen = resultSet.getString("laenderkennzeichen");
        // The wrapper is first built from getInt's result (0 when the column is NULL). It is then
        // replaced by null if wasNull reports NULL, which matches the null handling in
        // mapCustomer.
        Customer.Sprachkennzeichen sprachkennzeichen =
                new Customer.Sprachkennzeichen(resultSet.getInt("sprachkennzeichen"));
        if(resultSet.wasNull()) {
            sprachkennzeichen = null;
        }
        String preislistenkennzeichen = resultSet.getString("preislistenkennzeichen");
        Customer.Preisgruppe preisgruppe =
                new Customer.Preisgruppe(resultSet.getInt("preisgruppe"));
        if(resultSet.wasNull()) {
            preisgruppe = null;
        }
        BigDecimal rabatt1 = resultSet.getBigDecimal("rabatt1");
        BigDecimal rabatt2 = resultSet.getBigDecimal("rabatt2");
        String bankname = resultSet.getString("bankname");
        String bankleitzahlIban = resultSet.getString("bankleitzahl_iban");
        String kontonummer = resultSet.getString("kontonummer");
        String einkaufsverbandName = resultSet.getString("einkaufsverband_name");
        String einkaufsverbandNummer = resultSet.getString("einkaufsverband_nummer");
        String lieferkonditionen = resultSet.getString("lieferkonditionen");
        String zahlungsart = resultSet.getString("zahlungsart");
        Customer.Sperrvermerk sperrvermerk = new Customer.Sperrvermerk(resultSet.getInt("sperrvermerk_bonitaet"));
        String sperrgrund = resultSet.getString("sperrgrund");
        BigDecimal umsatzGesamtVorjahr = resultSet.getBigDecimal("umsatz_gesamt_vorjahr");
        BigDecimal umsatzGesamtAktuellesJahr = resultSet.getBigDecimal("umsatz_gesamt_aktjahr");
        BigDecimal umsatzVorjahrJanuar = resultSet.getBigDecimal("umsatz_vorjahr_januar");
        BigDecimal umsatzVorjahrFebruar = resultSet.getBigDecimal("umsatz_vorjahr_februar");
        BigDecimal umsatzVorjahrMaerz = resultSet.getBigDecimal("umsatz_vorjahr_maerz");
        BigDecimal umsatzVorjahrApril= resultSet.getBigDecimal("umsatz_vorjahr_april");
        BigDecimal umsatzVorjahrMai = resultSet.getBigDecimal("umsatz_vorjahr_mai");
        BigDecimal umsatzVorjahrJuni = resultSet.getBigDecimal("umsatz_vorjahr_juni");
        BigDecimal umsatzVorjahrJuli = resultSet.getBigDecimal("umsatz_vorjahr_juli");
        BigDecimal umsatzVorjahrAugust = resultSet.getBigDecimal("umsatz_vorjahr_august");
        BigDecimal umsatzVorjahrSeptember = resultSet.getBigDecimal("umsatz_vorjahr_september");
        BigDecimal umsatzVorjahrOktober = resultSet.getBigDecimal("umsatz_vorjahr_oktober");
        BigDecimal umsatzVorjahrNovember = resultSet.getBigDecimal("umsatz_vorjahr_november");
        BigDecimal umsatzVorjahrDezember = resultSet.getBigDecimal("umsatz_vorjahr_dezember");
        BigDecimal umsatzAktuellesJahrJanuar = resultSet.getBigDecimal("umsatz_aktjahr_januar");
        BigDecimal umsatzAktuellesJahrFebruar = resultSet.getBigDecimal("umsatz_aktjahr_februar");
        BigDecimal umsatzAktuellesJahrMaerz = resultSet.getBigDecimal("umsatz_aktjahr_maerz");
        BigDecimal umsatzAktuellesJahrApril= resultSet.getBigDecimal("umsatz_aktjahr_april");
        BigDecimal umsatzAktuellesJahrMai = resultSet.getBigDecimal("umsatz_aktjahr_mai");
        BigDecimal umsatzAktuellesJahrJuni = resultSet.getBigDecimal("umsatz_aktjahr_juni");
        BigDecimal umsatzAktuellesJahrJuli = resultSet.getBigDecimal("umsatz_aktjahr_juli");
        BigDecimal umsatzAktuellesJahrAugust = resultSet.getBigDecimal("umsatz_aktjahr_august");
        BigDecimal umsatzAktuellesJahrSeptember = resultSet.getBigDecimal("umsatz_aktjahr_september");
        BigDecimal umsatzAktuellesJahrOktober = resultSet.getBigDecimal("umsatz_aktjahr_oktober");
        BigDecimal umsatzAktuellesJahrNovember = resultSet.getBigDecimal("umsatz_aktjahr_november");
        BigDecimal umsatzAktuellesJahrDezember = resultSet.getBigDecimal("umsatz_aktjahr_dezember");
        BigDecimal offenePosten = resultSet.getBigDecimal("offene_posten");
        BigDecimal offenePostenFaellig = resultSet.getBigDecimal("offene_posten_faellig");
        String zusatz1 = resultSet.getString("zusatz1");
        String zusatz2 = resultSet.getString("zusatz2");
        String koordinaten = resultSet.getString("koordinaten");
        String kommentare = resultSet.getString("kommentare");
        String debitorenpreisgruppe = resultSet.getString("debitorenpreisgruppe");
        String debitorenrabattgruppe = resultSet.getString("debitorenrabattgruppe");
        String adresse2 = resultSet.getString("adresse2");
        String vertretername = resultSet.getString("vertretername");
        String vertretertelefon = resultSet.getString("vertretertelefon");
        String kundennummer1 = resultSet.getString("kundennummer1");
        String kundennummer2 = resultSet.getString("kundennummer2");
        String kundennummer3 = resultSet.getString("kundennummer3");
        String kundennummer4 = resultSet.getString("kundennummer4");
        String kundennummer5 = resultSet.getString("kundennummer5");
        String kundennummer6 = resultSet.getString("kundennummer6");
        String kundennummer7 = resultSet.getString("kundennummer7");
        String kundennummer8 = resultSet.getString("kundennummer8");
        String kundennummer9 = resultSet.getString("kundennummer9");
        String kundennummer10 = resultSet.getString("kundennummer10");
        String kundennummer11 = resultSet.getString("kundennummer11");
        String kundennummer12 = resultSet.getString("kundennummer12");
        String kundennummer13 = resultSet.getString("kundennummer13");
        String kundennummer14 = resultSet.getString("kundennummer14");
        String kundennummer15 = resultSet.getString("kundennummer15");
        String kundennummer16 = resultSet.getString("kundennummer16");
        String kundennummer17 = resultSet.getString("kundennummer17");
        String kundennummer18 = resultSet.getString("kundennummer18");
        String kundennummer19 = resultSet.getString("kundennummer19");
        String kundennummer20 = resultSet.getString("kundennummer20");
        // This column is read last but fetched by name, so its place here has no bearing on
        // mapCustomer, which binds it at position 20.
        boolean preislistenzwang = resultSet.getBoolean("preislistenzwang");
        // The customer number goes into the Builder constructor; all other fields are set through
        // the chained setters before build().
        return new Customer.Builder(kundennummer)
                .setKundentyp(kundentyp)
                .setKundengruppe(kundengruppe)
                .setKurzbezeichnung(kurzbezeichnung)
                .setName1(name1)
                .setName2(name2)
                .setStrasseHausnr(strasseHausnr)
                .setPostleitzahl(postleitzahl)
                .setOrt(ort)
                .setAnsprechpartner(ansprechpartner)
                .setVertreternummer(vertreternummer)
                .setTelefon(telefon)
                .setMobiltelefon(handy)
                .setFax(fax)
                .setEmail(email)
                .setLaenderkennzeichen(laenderkennzeichen)
                .setSprachkennzeichen(sprachkennzeichen)
                .setPreislistenkennzeichen(preislistenkennzeichen)
                .setPreisgruppe(preisgruppe)
                .setRabatt1(rabatt1)
                .setRabatt2(rabatt2)
                .setBankName(bankname)
                .setBankleitzahlIban(bankleitzahlIban)
                .setKontonummer(kontonummer)
                .setEinkaufsverbandName(einkaufsverbandName)
                .setEinkaufsverbandNummer(einkaufsverbandNummer)
                .setLieferkonditionen(lieferkonditionen)
                .setZahlungsart(zahlungsart)
                .setSperrvermerk(sperrvermerk)
                .setSperrgrund(sperrgrund)
                .setUmsatzGesamtVorjahr(umsatzGesamtVorjahr)
                .setUmsatzGesamtAktuellesJahr(umsatzGesamtAktuellesJahr)
                .setUmsatzVorjahr(Customer.Month.JANUARY, umsatzVorjahrJanuar)
                .setUmsatzVorjahr(Customer.Month.FEBRUARY, umsatzVorjahrFebruar)
                .setUmsatzVorjahr(Customer.Month.MARCH, umsatzVorjahrMaerz)
                .setUmsatzVorjahr(Customer.Month.APRIL, umsatzVorjahrApril)
                .setUmsatzVorjahr(Customer.Month.MAY, umsatzVorjahrMai)
                .setUmsatzVorjahr(Customer.Month.JUNE, umsatzVorjahrJuni)
                .setUmsatzVorjahr(Customer.Month.JULY, umsatzVorjahrJuli)
                .setUmsatzVorjahr(Customer.Month.AUGUST, umsatzVorjahrAugust)
                .setUmsatzVorjahr(Customer.Month.SEPTEMBER, umsatzVorjahrSeptember)
                .setUmsatzVorjahr(Customer.Month.OCTOBER, umsatzVorjahrOktober)
                .setUmsatzVorjahr(Customer.Month.NOVEMBER, umsatzVorjahrNovember)
                .setUmsatzVorjahr(Customer.Month.DECEMBER, umsatzVorjahrDezember)
                .setUmsatzAktuellesJahr(Customer.Month.JANUARY, umsatzAktuellesJahrJanuar)
                .setUmsatzAktuellesJahr(Customer.Month.FEBRUARY, umsatzAktuellesJahrFebruar)
                .setUmsatzAktuellesJahr(Customer.Month.MARCH, umsatzAktuellesJahrMaerz)
                .setUmsatzAktuellesJahr(Customer.Month.APRIL, umsatzAktuellesJahrApril)
                .setUmsatzAktuellesJahr(Customer.Month.MAY, umsatzAktuellesJahrMai)
                .setUmsatzAktuellesJahr(Customer.Month.JUNE, umsatzAktuellesJahrJuni)
                .setUmsatzAktuellesJahr(Customer.Month.JULY, umsatzAktuellesJahrJuli)
                .setUmsatzAktuellesJahr(Customer.Month.AUGUST, umsatzAktuellesJahrAugust)
                .setUmsatzAktuellesJahr(Customer.Month.SEPTEMBER, umsatzAktuellesJahrSeptember)
                .setUmsatzAktuellesJahr(Customer.Month.OCTOBER, umsatzAktuellesJahrOktober)
                .setUmsatzAktuellesJahr(Customer.Month.NOVEMBER, umsatzAktuellesJahrNovember)
                .setUmsatzAktuellesJahr(Customer.Month.DECEMBER, umsatzAktuellesJahrDezember)
                .setOffenePosten(offenePosten)
                .setOffenePostenFaellig(offenePostenFaellig)
                .setZusatz1(zusatz1)
                .setZusatz2(zusatz2)
                .setKoordinaten(koordinaten)
                .setKommentare(kommentare)
                .setDebitorenpreisgruppe(debitorenpreisgruppe)
                .setDebitorenrabattgruppe(debitorenrabattgruppe)
                .setAdresse2(adresse2)
                .setVertreterName(vertretername)
                .setVertreterTelefon(vertretertelefon)
                .setKundennummer1(kundennummer1)
                .setKundennummer2(kundennummer2)
                .setKundennummer3(kundennummer3)
                .setKundennummer4(kundennummer4)
                .setKundennummer5(kundennummer5)
                .setKundennummer6(kundennummer6)
                .setKundennummer7(kundennummer7)
                .setKundennummer8(kundennummer8)
                .setKundennummer9(kundennummer9)
                .setKundennummer10(kundennummer10)
                .setKundennummer11(kundennummer11)
                .setKundennummer12(kundennummer12)
                .setKundennummer13(kundennummer13)
                .setKundennummer14(kundennummer14)
                .setKundennummer15(kundennummer15)
                .setKundennummer16(kundennummer16)
                .setKundennummer17(kundennummer17)
                .setKundennummer18(kundennummer18)
                .setKundennummer19(kundennummer19)
                .setKundennummer20(kundennummer20)
                .setPreislistenzwang(preislistenzwang)
                .build();
    }

    /**
     * Validates the single number, then reuses the batch delete with a one-element collection.
     */
    @Override
    public void deleteCustomerByKundennummer(String kundennummer)
            throws OperationFailedException, IllegalArgumentException, NoResultException {
        if(kundennummer == null || kundennummer.trim().length() == 0) {
            throw new IllegalArgumentException();
        }
        Collection<String> kundennummern = Collections.singleton(kundennummer);
        deleteCustomersByKundennummer(kundennummern);
    }

    /**
     * Binds each number to position 1 of the same statement and queues it. Elements are not
     * checked the way deleteCustomerByKundennummer checks its argument, and a null collection
     * throws NullPointerException at the loop.
     */
    @Override
    public void deleteCustomersByKundennummer(@NotNull Collection<String> kundennummern) throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement preparedStatement = conn.prepareStatement(
                    sqlProvider.getSql(SQL_DELETE));
            for(String kundennummer : kundennummern) {
                preparedStatement.setString(1, kundennummer);
                preparedStatement.addBatch();
            }
            // The per-statement counts returned by executeBatch are not read, so numbers that
            // match no row pass without notice.
            preparedStatement.executeBatch();
        } catch (SQLException e) {
            MailSender.sendErrorMail("deleteCustomerByKundennummer failed " + e.toString());
            throw new OperationFailedException("deleteCustomerByKundennummer failed", e);
        }
    }

    /**
     * Chooses one of three provider statements depending on which bounds are given: both selects
     * the between key, only start the after key, and only end the before key. Each Date is
     * converted to a Timestamp through its millisecond value.
     */
    @Override
    public List<Customer> loadCustomersInDateRange(Date start, Date end)
            throws OperationFailedException, IllegalArgumentException {
        try(Connection conn = dataSource.getConnection()) {
            PreparedStatement preparedStatement= null;
            if(start != null && end != null) {
                final String sql = sqlProvider.getSql(SQL_SELECT_BETWEEN_TIMESTAMPS);
                preparedStatement = conn.prepareStatement(sql);
                preparedStatement.setTimestamp(1, new Timestamp(start.getTime()));
                preparedStatement.setTimestamp(2, new Timestamp(end.getTime()));
            }
            else if(start != null && end == null) {
                final String sql = sqlProvider.getSql(SQL_SELECT_AFTER_TIMESTAMP);
                preparedStatement = conn.prepareStatement(sql);
                preparedStatement.setTimestamp(1, new Timestamp(start.getTime()));
            }
            else if(start == null && end != null) {
                final String sql = sqlProvider.getSql(SQL_SELECT_BEFORE_TIMESTAMP);
                preparedStatement = conn.prepareStatement(sql);
                preparedStatement.setTimestamp(1, new Timestamp(end.getTime()));
            }
            else if(start == null && end == null) {
                throw new IllegalArgumentException("start and end can't be both null");
            }
            // Every branch above either assigns preparedStatement or throws, so it is not null
            // here.
            ResultSet resultSet = preparedStatement.executeQuery();
            List<Customer> result = new ArrayList<>();
            while(resultSet.next()) {
                Customer customer = createCustomerByResultSetRow(resultSet);
                result.add(customer);
            }
            return result;
        } catch(SQLException e) {
            MailSender.sendErrorMail("loadCustomersInDateRange() failed " + e.toString());
            throw new OperationFailedException("loadCustomersInDateRange() failed", e);
        }
    }

    /**
     * Combines the optional date bounds and the three value sets with AND, where each set matches
     * any of its values. For example, start, end and vertreternummern {A, B} give four parameters:
     * the two timestamps at 1 and 2 and the two numbers at 3 and 4.
     */
    @Override
    public List<Customer> loadCustomersByCriteria(Date start, Date end,
                                                  Set<String> vertreternummern,
                                                  Set<String> kundentypen,
                                                  Set<String> laenderkennzeichen)
            throws OperationFailedException, IllegalArgumentException {
        // Guarantees at least one clause, so the generated WHERE is never left empty.
        if(noCriteriaSupplied(start, end, vertreternummern, kundentypen, laenderkennzeichen)) {
            throw new IllegalArgumentException("No critieria supplied, aborting");
        }
        final String sql = createSqlByCriteria(start, end, vertreternummern, kundentypen, laenderkennzeichen);
        try(Connection conn = dataSource.getConnection()) {
            PreparedStatement preparedStatement = conn.prepareStatement(sql);
            int index = 1;
            // These branches must mirror createSqlByCriteria exactly, because placeholders are
            // bound in the order the clauses were appended: date, then vertreternummern, then
            // kundentypen, then laenderkennzeichen.
            if(start != null && end != null) {
                preparedStatement.setTimestamp(index++, new Timestamp(start.getTime()));
                preparedStatement.setTimestamp(index++, new Timestamp(end.getTime()));
            }
            else if(start != null && end == null) {
                preparedStatement.setTimestamp(index++, new Timestamp(start.getTime()));
            }
            else if(start == null && end != null) {
                preparedStatement.setTimestamp(index++, new Timestamp(end.getTime()));
            }

            // Only null is tested here, while the SQL builder also skips empty sets. An empty set
            // binds nothing in this loop, so both sides still agree on the placeholder count.
            // Iteration order within a set does not matter, since every placeholder in a group
            // compares the same column.
            if(vertreternummern != null) {
                for(String vertreternummer : vertreternummern) {
                    preparedStatement.setString(index++, vertreternummer);
                }
            }
            if(kundentypen != null) {
                for(String kundentyp : kundentypen) {
                    preparedStatement.setString(index++, kundentyp);
                }
            }
            if(laenderkennzeichen != null) {
                for(String laenderkennz : laenderkennzeichen) {
                    preparedStatement.setString(index++, laenderkennz);
                }
            }
            final List<Customer> result = new ArrayList<>(256);
            final ResultSet resultSet = preparedStatement.executeQuery();
            while(resultSet.next()) {
                final Customer customer = createCustomerByResultSetRow(resultSet);
                result.add(customer);
            }
            return result;
        } catch (SQLException e) {
            // This path wraps the SQLException without sending an error mail, unlike the save,
            // load-by-number, delete and date-range paths.
            throw new OperationFailedException(e);
        }
    }

    /**
     * Writes one placeholder per set element and joins the groups with AND. With start, end and
     * two vertreternummern the result is SELECT * FROM customers WHERE last_modified BETWEEN ? AND
     * ? AND ( vertreternummer=? OR vertreternummer=?);. Only ? markers are written, never values,
     * so set sizes are the only input that shapes the text.
     */
    private String createSqlByCriteria(Date start, Date end,
                                       Set<String> vertreternummern,
                                       Set<String> kundentypen,
                                       Set<String> laenderkennzeichen) {
        StringBuilder dateCriteriaBuilder = null;
        // BETWEEN takes two timestamps and includes both ends. The one-bound forms take a single
        // timestamp and compare strictly, so a row modified exactly at the given instant is
        // excluded.
        if(start != null && end != null) {
            dateCriteriaBuilder = new StringBuilder(256);
            dateCriteriaBuilder.append(" last_modified BETWEEN ? AND ?");
        }
        else if(start != null && end == null) {
            dateCriteriaBuilder = new StringBuilder(256);
            dateCriteriaBuilder.append(" last_modified > ?");
        }
        else if(start == null && end != null) {
            dateCriteriaBuilder = new StringBuilder(256);
            dateCriteriaBuilder.append(" last_modified < ?");
        }
        StringBuilder vertreternummerCriteriaBuilder = null;
        if(vertreternummern != null && vertreternummern.size() > 0) {
            vertreternummerCriteriaBuilder = new StringBuilder(256);
            vertreternummerCriteriaBuilder.append("(");
            // The loop counts elements without reading them: a set of three yields (
            // vertreternummer=? OR vertreternummer=? OR vertreternummer=?).
            for(int i = 0; i < vertreternummern.size(); i++) {
                if(i > 0) {
                    vertreternummerCriteriaBuilder.append(" OR");
                }
                vertreternummerCriteriaBuilder.append(" vertreternummer=?");
            }
            vertreternummerCriteriaBuilder.append(")");
        }
        StringBuilder kundentypenCriteriaBuilder = null;
        if(kundentypen != null && kundentypen.size() > 0) {
            kundentypenCriteriaBuilder = new StringBuilder(256);
            kundentypenCriteriaBuilder.append("(");
            for(int i = 0; i < kundentypen.size(); i++) {
                if(i > 0) {
                    kundentypenCriteriaBuilder.append(" OR");
                }
                kundentypenCriteriaBuilder.append(" kundentyp=?");
            }
            kundentypenCriteriaBuilder.append(")");
        }
        StringBuilder laenderkennzeichenCriteriaBuilder = null;
        if(laenderkennzeichen != null && laenderkennzeichen.size() > 0) {
            laenderkennzeichenCriteriaBuilder = new StringBuilder(256);
            laenderkennzeichenCriteriaBuilder.append("(");
            for(int i = 0; i < laenderkennzeichen.size(); i++) {
                if(i > 0) {
                    laenderkennzeichenCriteriaBuilder.append(" OR");
                }
                laenderkennzeichenCriteriaBuilder.append(" laenderkennzeichen=?");
            }
            laenderkennzeichenCriteriaBuilder.append(")");
        }
        // The text always starts with WHERE, relying on noCriteriaSupplied in the caller to ensure
        // that at least one group follows.
        StringBuilder sqlBuilder = new StringBuilder(1024);
        sqlBuilder.append("SELECT * FROM customers WHERE");
        if(dateCriteriaBuilder != null) {
            sqlBuilder.append(dateCriteriaBuilder);
        }
        // Each group prepends AND only when an earlier group was written, so the first group
        // present follows WHERE directly.
        if(vertreternummerCriteriaBuilder != null) {
            if(dateCriteriaBuilder != null) {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append(vertreternummerCriteriaBuilder);
        }
        if(kundentypenCriteriaBuilder != null) {
            if(dateCriteriaBuilder != null || vertreternummerCriteriaBuilder != null) {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append(kundentypenCriteriaBuilder);
        }
        if(laenderkennzeichenCriteriaBuilder != null) {
            if(dateCriteriaBuilder != null || vertreternummerCriteriaBuilder != null || kundentypenCriteriaBuilder != null) {
                sqlBuilder.append(" AND ");
            }
            sqlBuilder.append(laenderkennzeichenCriteriaBuilder);
        }
        sqlBuilder.append(";");
        return sqlBuilder.toString();
    }

    /**
     * Returns true only when all four criteria are absent, where an empty set counts as absent. A
     * single non-empty set or a single date is enough to make it false.
     */
    private boolean noCriteriaSupplied(Date start, Date end, Set<String> vertreternummern,
                                       Set<String> kundentypen, Set<String> laenderkennzeichen) {
        boolean noDateRange = start == null && end == null;
        boolean noVertreternummern = vertreternummern == null || vertreternummern.size() == 0;
        boolean noKundentypen = kundentypen == null || kundentypen.size() == 0;
        boolean noLaenderkennzeichen = laenderkennzeichen == null || laenderkennzeichen.size() == 0;
        return noDateRange && noVertreternummern && noKundentypen && noLaenderkennzeichen;
    }

    @Override
    public Collection<Customer> loadByVertreternummer(@NotNull String vertreternummer) throws OperationFailedException {
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement ps = conn.prepareStatement("SELECT * FROM customers WHERE vertreternummer = ?;");
            ps.setString(1, vertreternummer);
            ResultSet rs = ps.executeQuery();
            List<Customer> customers = new ArrayList<>();
            while (rs.next()) {
                customers.add(createCustomerByResultSetRow(rs));
            }
            rs.close();
            return customers;
        } catch (SQLException e) {
            throw new OperationFailedException(e);

        }
    }
}
