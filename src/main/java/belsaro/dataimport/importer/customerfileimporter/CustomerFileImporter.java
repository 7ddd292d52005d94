/*
 * Loads a customer file into a raw staging table, checks it against a fixed set of validation
 * constraints, converts the coded and numeric columns and imports the result, then derives login
 * users and employee records from the imported customers. onLoad creates the staging table and
 * batches one insert per non-empty line, storing every field as text together with the line's
 * semicolon count and its line number. onValidate and onImport work only on what onLoad stored, so
 * onLoad must run first. onImport calls removeMalformedRows with the policy, runs the conversion
 * and the final import statement, and only then reads back user data and representative numbers.
 * onCleanup drops the staging table, and progress goes to registered listeners and, when a window
 * exists, to a shared static status label.
 */
package belsaro.dataimport.importer.customerfileimporter;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;

import belsaro.ApplicationPreferences;
import belsaro.database.DatabaseModule;
import belsaro.database.dao.IUserDao;
import belsaro.database.data.Customer;
import belsaro.database.data.User;
import belsaro.database.exceptions.EntryAlreadyExistsException;
import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractCsvImporter;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.Importer;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.ArrayUtils;
import belsaro.utils.MailSender;
import belsaro.utils.PreparedStatementUtils;

import view.DataImportWindow;

/**
 * Imports the customer file.
 */
public class CustomerFileImporter extends AbstractCsvImporter {

    /**
     * Resource keys resolved with getSqlProvider().getSql; the statements themselves live outside
     * this class. SQL_CREATE_TABLE runs at the start of onLoad and SQL_DROP_TABLE in onCleanup, so
     * the raw rows exist only between those two calls.
     */
    private static final String SQL_CREATE_TABLE = "dataimport/customerfileimporter/create_temporary_table";
    private static final String SQL_DROP_TABLE = "dataimport/customerfileimporter/drop_temporary_table";
    /**
     * Bound with 92 parameters per line in onLoad: the semicolon count, the 90 text fields in the
     * order getRawValues reads them, and the line number, so its placeholder list must follow
     * exactly that order.
     */
    private static final String SQL_INSERT_RAW_VALUES = "dataimport/customerfileimporter/insert_raw_values";
    /**
     * Executed only on databases other than MySQL; convertValues reads the columns it returns by
     * name.
     */
    private static final String SQL_SELECT_DATA_TO_CONVERT = "dataimport/customerfileimporter/select_rows_to_convert";
    /**
     * Run once with no parameters bound on MySQL, otherwise batched with 36 bound values per
     * selected raw row.
     */
    private static final String SQL_INSERT_CONVERTED_VALUES = "dataimport/customerfileimporter/insert_converted_values";
    /**
     * Run once in onImport after convertValues, as a single update without parameters.
     */
    private static final String SQL_IMPORT = "dataimport/customerfileimporter/import";

    /**
     * Widths in characters of the first 63 file fields for fixed-width import, adding up to 1111
     * characters; parseCustomerImportLine passes it to splitLineByFixedFieldLength. getRawValues
     * reads the resulting values by position, so inserting or removing a width shifts every later
     * field onto the wrong key.
     */
    public static final int[] LINE_PROFILE = new int[]{
            20, //Kundennummer
            10,      //Kundentyp
            5,       //Kundengruppe
            20,      //Kurzbezeichnung
            30,      //Name1
            30,      //Name2
            30,      //strasse_hausnr
            7,      //postleitzahl
            30,      //ort
            20,      //ansprechpartner
            5,       //Vertreternummer
            25,      //Telefon
            25,      //Mobiltelefon
            25,      //Fax
            50,      //email
            3,      //laenderkennzeichen
            3,      //sprachkennzeichen
            5,       //preislistenkennzeichen
            2,      //preisgruppe
            7,      //preislistenzwang
            7,       //rabatt1
            7,       //rabatt2
            30,      //bank_name
            34,      //bankleitzahl_iban
            15,      //kontonummer
            10,      //einkaufsverband_name
            10,      //einkaufsverband_nummer
            20,      //liefer_konditionen
            20,      //zahlungsart
            1,       //sperrvermerk
            15,      //sperrgrund
            10,      //umsatz_vorjahr_gesamt
            10,      //umsatz_aktjahr_gesamt
            10,      //umsatz_vorjahr_januar
            10,      //umsatz_vorjahr_februar
            10,      //umsatz_vorjahr_maerz
            10,      //umsatz_vorjahr_april
            10,      //umsatz_vorjahr_mai
            10,      //umsatz_vorjahr_juni
            10,      //umsatz_vorjahr_juli
            10,      //umsatz_vorjahr_august
            10,      //umsatz_vorjahr_september
            10,      //umsatz_vorjahr_oktober
            10,      //umsatz_vorjahr_november
            10,      //umsatz_vorjahr_dezember
            10,      //umsatz_aktjahr_januar
            10,      //umsatz_aktjahr_februar
            10,      //umsatz_aktjahr_maerz
            10,      //umsatz_aktjahr_april
            10,      //umsatz_aktjahr_mai
            10,      //umsatz_aktjahr_juni
            10,      //umsatz_aktjahr_juli
            10,      //umsatz_aktjahr_august
            10,      //umsatz_aktjahr_september
            10,      //umsatz_aktjahr_oktober
            10,      //umsatz_aktjahr_november
            10,      //umsatz_aktjahr_dezember
            10,      //offene_posten
            10,      //offene_posten_faellig
            20,      //zusatz1
            20,      //zusatz2
            20,      //koordinaten
            250      //kommentare
    };

    /**
     * skip 1st line
     * get semi count
     * validate
     * temp insert und overwrite
     * convert types in temp table und put into another temp table
     */
    private enum RawKeys {
        /**
         * Not a file column: getRawValues fills it with the number of ';' characters in the raw
         * line, and onLoad binds it as the first insert parameter.
         */
        ANZAHLSEMI,
        /**
         * KUNDENNUMMER through KOMMENTARE are the 63 fields covered by LINE_PROFILE, in the same
         * order, except that getRawValues and onLoad both assign the earlier of the two rebate
         * positions to RABATT2.
         */
        KUNDENNUMMER,
        KUNDENTYP,
        KUNDENGRUPPE,
        KURZBEZEICHNUNG,
        NAME1,
        NAME2,
        STRASSE_HAUSNR,
        POSTLEITZAHL,
        ORT,
        ANSPRECHPARTNER,
        VERTRETERNUMMER,
        TELEFON,
        MOBILTELEFON,
        FAX,
        EMAIL,
        LAENDERKENNZEICHEN,
        SPRACHKENNZEICHEN,
        PREISLISTENKENNZEICHEN,
        PREISGRUPPE,
        PREISLISTENZWANG,
        RABATT1,
        RABATT2,
        BANK_NAME,
        BANKLEITZAHL_IBAN,
        KONTONUMMER,
        EINKAUFSVERBAND_NAME,
        EINKAUFSVERBAND_NUMMER,
        LIEFERKONDITIONEN,
        ZAHLUNGSART,
        SPERRVERMERK,
        SPERRGRUND,
        UMSATZ_VORJAHR_GESAMT,
        UMSATZ_AKTJAHR_GESAMT,
        UMSATZ_VORJAHR_JANUAR,
        UMSATZ_VORJAHR_FEBRUAR,
        UMSATZ_VORJAHR_MAERZ,
        UMSATZ_VORJAHR_APRIL,
        UMSATZ_VORJAHR_MAI,
        UMSATZ_VORJAHR_JUNI,
        UMSATZ_VORJAHR_JULI,
        UMSATZ_VORJAHR_AUGUST,
        UMSATZ_VORJAHR_SEPTEMBER,
        UMSATZ_VORJAHR_OKTOBER,
        UMSATZ_VORJAHR_NOVEMBER,
        UMSATZ_VORJAHR_DEZEMBER,
        UMSATZ_AKTJAHR_JANUAR,
        UMSATZ_AKTJAHR_FEBRUAR,
        UMSATZ_AKTJAHR_MAERZ,
        UMSATZ_AKTJAHR_APRIL,
        UMSATZ_AKTJAHR_MAI,
        UMSATZ_AKTJAHR_JUNI,
        UMSATZ_AKTJAHR_JULI,
        UMSATZ_AKTJAHR_AUGUST,
        UMSATZ_AKTJAHR_SEPTEMBER,
        UMSATZ_AKTJAHR_OKTOBER,
        UMSATZ_AKTJAHR_NOVEMBER,
        UMSATZ_AKTJAHR_DEZEMBER,
        OFFENE_POSTEN,
        OFFENE_POSTEN_FAELLIG,
        ZUSATZ1,
        ZUSATZ2,
        KOORDINATEN,
        KOMMENTARE,
        /**
         * From BENUTZERNAME on, the keys lie past the 63 widths of LINE_PROFILE, so in fixed-width
         * mode their values come from the padding added in parseCustomerImportLine; in delimited
         * mode they are the 64th to 90th fields.
         */
        BENUTZERNAME,
        PASSWORT,
        DEBITORENPREISGRUPPE,
        DEBITORENRABATTGRUPPE,
        ADRESSE2,
        VERTRETERNAME,
        VERTRETERTELEFON,
        /**
         * Twenty further customer number columns, read as plain strings and passed unchanged to
         * the raw insert.
         */
        KUNDENNUMMER1,
        KUNDENNUMMER2,
        KUNDENNUMMER3,
        KUNDENNUMMER4,
        KUNDENNUMMER5,
        KUNDENNUMMER6,
        KUNDENNUMMER7,
        KUNDENNUMMER8,
        KUNDENNUMMER9,
        KUNDENNUMMER10,
        KUNDENNUMMER11,
        KUNDENNUMMER12,
        KUNDENNUMMER13,
        KUNDENNUMMER14,
        KUNDENNUMMER15,
        KUNDENNUMMER16,
        KUNDENNUMMER17,
        KUNDENNUMMER18,
        KUNDENNUMMER19,
        KUNDENNUMMER20
    }

    /**
     * Shared by every instance and handed to the superclass constructor; onValidate applies them
     * through validateConstraints.
     */
    private static final ImportValidationConstraint[] CONSTRAINTS = new ImportValidationConstraint[]{
            new SemikolonConstraint(),
            new KoordinatenConstraint(),
            new KundengruppeConstraint(),
            new KundennummerNotEmptyConstraint(),
            new KundennummerUniqueConstraint(),
            new PreisgruppeConstraint(),
            new SperrvermerkConstraint(),
            new SprachkennzeichenConstraint(),
            new UmsatzConstraint(),
            new PreislistenzwangConstraint(),
            new UsernamePasswordComboConstraint()
    };

    /**
     * Used only by importUsers to create login accounts for imported customers.
     */
    private IUserDao userDao;

    /**
     * Set by onLoad to the number of batched raw inserts, which is the number of non-empty lines
     * read after the optional header; anyone reading it before onLoad has finished its batch sees
     * 0.
     */
    public int RowsToImport = 0;

    /**
     * Only stores the collaborators; no file or database access happens until onLoad.
     */
    public CustomerFileImporter(DataSource dataSource, SQLProvider sqlProvider,
                                ApplicationPreferences applicationPreferences, IUserDao userDao, File file) {
        super(dataSource, sqlProvider, applicationPreferences, file, CONSTRAINTS);
        this.userDao = userDao;
    }

    /**
     * Reads the source file line by line and stores every non-empty line as raw strings through
     * one JDBC batch executed after the last line. On MySQL the batch goes through a separate
     * connection opened with rewriteBatchedStatements=true, which lets the MySQL driver send the
     * batch as multi-row inserts; other databases use the connection from getConnection. Any
     * failure is shown on the status label and sent by error mail before being wrapped in
     * OperationFailedException.
     */
    @Override
    protected void onLoad() throws OperationFailedException {
        int currentLine = 0;
        // Declared outside the try-with-resources because it is only opened on MySQL; it stays
        // null otherwise and the finally block closes it.
        Connection connSpeed = null;
        try (Connection conn = getConnection();
             BufferedReader br = getBufferedReaderOfSourceFile()) {
            //Create table
            try (PreparedStatement createStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_CREATE_TABLE))) {
                // Creates the staging table before anything is inserted; the statement is closed
                // at once because it is not reused.
                createStatement.execute();
            }
            // Runs before the loop so that a header line, when the settings require one, is not
            // parsed as a customer and does not count toward currentLine.
            consumeFirstLineIfRequired(br);

            String line;
            // One map is reused for every line; getRawValues overwrites all 91 keys each time, so
            // no value of the previous line carries over into the next row.
            Map<RawKeys, String> map = new HashMap<>(100);
            //Insert
            PreparedStatement ps;
            // The database type is compared as an exact string, so any other value takes the
            // generic path below.
            if(getApplicationPreferences().getDatabaseType().equals("mysql")) {
                // Loading the driver class registers it with DriverManager; a missing driver
                // raises ClassNotFoundException, which the first catch block reports.
                Class.forName("com.mysql.jdbc.Driver");	//MySQL Driver
                // Built from the static DatabaseModule settings rather than the DataSource, so the
                // raw inserts travel over a different connection than the table creation above.
                connSpeed =
                        DriverManager.getConnection("jdbc:mysql://" +
                                        DatabaseModule._sMySQLServer + ":" + DatabaseModule._sMySQLPort + "/" + DatabaseModule._sMySQLDBName +
                                        "?useUnicode=true&allowMultiQueries=true&rewriteBatchedStatements=true"
                                , DatabaseModule._sMySQLUser, DatabaseModule._sMySQLPW); //Benutzer und Passwort des Datenbank Zugangs

                ps = connSpeed.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
            }else{
                ps = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));//insertrawvalues
            }

            // Reads until end of file; nothing reaches the database until executeBatch after the
            // loop, so every row of the file is held in the batch first.
            while ((line = br.readLine()) != null) {
                currentLine++;

                // The label is static and only set while an import window exists, hence the null
                // check before each update.
                if(DataImportWindow.statusMessageLabel != null) {
                    DataImportWindow.statusMessageLabel.setText("Kunden-Daten: lade Zeile " + currentLine);
                }

                // Skip empty lines
                if (line.trim().length() == 0)
                    continue;

                //read line values into raw map
                map = getRawValues(line, map);
                //write map values into prepared statement
                int index = 1;
                // Parameter order must match SQL_INSERT_RAW_VALUES: position 1 is the semicolon
                // count, positions 2 to 91 are the fields in the order getRawValues reads them,
                // and position 92 is the line number.
                ps.setString(index++, map.get(RawKeys.ANZAHLSEMI));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER));
                ps.setString(index++, map.get(RawKeys.KUNDENTYP));
                ps.setString(index++, map.get(RawKeys.KUNDENGRUPPE));
                ps.setString(index++, map.get(RawKeys.KURZBEZEICHNUNG));
                ps.setString(index++, map.get(RawKeys.NAME1));
                ps.setString(index++, map.get(RawKeys.NAME2));
                ps.setString(index++, map.get(RawKeys.STRASSE_HAUSNR));
                ps.setString(index++, map.get(RawKeys.POSTLEITZAHL));
                ps.setString(index++, map.get(RawKeys.ORT));
                ps.setString(index++, map.get(RawKeys.ANSPRECHPARTNER));
                ps.setString(index++, map.get(RawKeys.VERTRETERNUMMER));
                ps.setString(index++, map.get(RawKeys.TELEFON));
                ps.setString(index++, map.get(RawKeys.MOBILTELEFON));
                ps.setString(index++, map.get(RawKeys.FAX));
                ps.setString(index++, map.get(RawKeys.EMAIL));
                ps.setString(index++, map.get(RawKeys.LAENDERKENNZEICHEN));
                ps.setString(index++, map.get(RawKeys.SPRACHKENNZEICHEN));
                ps.setString(index++, map.get(RawKeys.PREISLISTENKENNZEICHEN));
                ps.setString(index++, map.get(RawKeys.PREISGRUPPE));
                ps.setString(index++, map.get(RawKeys.PREISLISTENZWANG));
                // RABATT2 is bound before RABATT1, as in getRawValues, so the 21st file field
                // lands in parameter 22 and the 22nd in parameter 23, keeping file order and
                // parameter order aligned.
                ps.setString(index++, map.get(RawKeys.RABATT2));
                ps.setString(index++, map.get(RawKeys.RABATT1));
                ps.setString(index++, map.get(RawKeys.BANK_NAME));
                ps.setString(index++, map.get(RawKeys.BANKLEITZAHL_IBAN));
                ps.setString(index++, map.get(RawKeys.KONTONUMMER));
                ps.setString(index++, map.get(RawKeys.EINKAUFSVERBAND_NAME));
                ps.setString(index++, map.get(RawKeys.EINKAUFSVERBAND_NUMMER));
                ps.setString(index++, map.get(RawKeys.LIEFERKONDITIONEN));
                ps.setString(index++, map.get(RawKeys.ZAHLUNGSART));
                ps.setString(index++, map.get(RawKeys.SPERRVERMERK));
                ps.setString(index++, map.get(RawKeys.SPERRGRUND));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_GESAMT));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_GESAMT));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_JANUAR));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_FEBRUAR));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_MAERZ));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_APRIL));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_MAI));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_JUNI));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_JULI));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_AUGUST));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_SEPTEMBER));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_OKTOBER));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_NOVEMBER));
                ps.setString(index++, map.get(RawKeys.UMSATZ_VORJAHR_DEZEMBER));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_JANUAR));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_FEBRUAR));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_MAERZ));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_APRIL));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_MAI));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_JUNI));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_JULI));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_AUGUST));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_SEPTEMBER));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_OKTOBER));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_NOVEMBER));
                ps.setString(index++, map.get(RawKeys.UMSATZ_AKTJAHR_DEZEMBER));
                ps.setString(index++, map.get(RawKeys.OFFENE_POSTEN));
                ps.setString(index++, map.get(RawKeys.OFFENE_POSTEN_FAELLIG));
                ps.setString(index++, map.get(RawKeys.ZUSATZ1));
                ps.setString(index++, map.get(RawKeys.ZUSATZ2));
                ps.setString(index++, map.get(RawKeys.KOORDINATEN));
                ps.setString(index++, map.get(RawKeys.KOMMENTARE));
                ps.setString(index++, map.get(RawKeys.BENUTZERNAME));
                ps.setString(index++, map.get(RawKeys.PASSWORT));
                ps.setString(index++, map.get(RawKeys.DEBITORENPREISGRUPPE));
                ps.setString(index++, map.get(RawKeys.DEBITORENRABATTGRUPPE));
                ps.setString(index++, map.get(RawKeys.ADRESSE2));
                ps.setString(index++, map.get(RawKeys.VERTRETERNAME));
                ps.setString(index++, map.get(RawKeys.VERTRETERTELEFON));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER1));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER2));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER3));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER4));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER5));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER6));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER7));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER8));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER9));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER10));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER11));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER12));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER13));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER14));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER15));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER16));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER17));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER18));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER19));
                ps.setString(index++, map.get(RawKeys.KUNDENNUMMER20));
                // Stored with the row so each raw row can be traced to its data line, counted as
                // described at currentLine.
                ps.setInt(index++, currentLine);

                // Queues the row instead of executing it; the parameters set above are captured
                // with the batch entry, so the same statement is refilled for the next line.
                ps.addBatch();//insertrawvalues
            }
            // executeBatch returns one update count per queued command, so the array length is the
            // number of lines sent, independent of the individual counts.
            int[] affectedRecords = ps.executeBatch();//insertrawvalues
            RowsToImport = affectedRecords.length;
            // Closed explicitly because it is not part of the try-with-resources; on MySQL it
            // belongs to connSpeed, which the finally block closes afterwards.
            ps.close();//insertrawvalues

            if(DataImportWindow.statusMessageLabel != null) {
                DataImportWindow.statusMessageLabel.setText(affectedRecords.length + " Kunden-Daten in Roh-Tabelle importiert");
            }
        } catch (SQLException | ClassNotFoundException | IOException e) {
            // Checked failures from JDBC, driver loading or file reading are shown, mailed and
            // rethrown; the OperationFailedException thrown here is not caught by the Throwable
            // clause below, because sibling catch clauses never catch each other's exceptions.
            if (DataImportWindow.statusMessageLabel != null) {
                DataImportWindow.statusMessageLabel.setText("Kunden-Daten: " + e.toString());
            }
            MailSender.sendErrorMail("Kunden-Daten: Database error: " + e.toString());
            throw new OperationFailedException("Kunden-Daten: Database error: ", e);
        }catch (Throwable t)
        {
            // Any other failure, including unchecked exceptions and errors, ends the same way with
            // a different message prefix.
            MailSender.sendErrorMail("Fehler beim Import der Kundendateii: " + t.toString());
            if (DataImportWindow.statusMessageLabel != null) {
                DataImportWindow.statusMessageLabel.setText(t.toString());
            }
            throw new OperationFailedException("Kunden-Daten: ", t);
        } finally {
            // Runs on every path, so the extra MySQL connection is released even when the batch
            // fails; conn and the reader are closed by try-with-resources.
            closeQuietly(connSpeed);
        }
    }

    /**
     * Splits one line into fields and stores them under their RawKeys, reusing the given map or
     * creating one when it is null. Fields are read strictly by position, so the 90 reads need
     * parseCustomerImportLine to deliver at least 90 entries.
     */
    private Map<RawKeys, String> getRawValues(String line, Map<RawKeys, String> map) {
        //read line values
        Map<RawKeys, String> rawValues = map;
        if(rawValues == null) {
            rawValues = new HashMap<>();
        }
        List<String> values = trimStringArray(parseCustomerImportLine(line));
        int index = 0;
        // The semicolon count comes from the original line, not from the parsed values, and counts
        // ';' whatever delimiter is configured.
        rawValues.put(RawKeys.ANZAHLSEMI, String.valueOf(countSemi(line)));
        rawValues.put(RawKeys.KUNDENNUMMER, values.get(index++));
        rawValues.put(RawKeys.KUNDENTYP, values.get(index++));
        rawValues.put(RawKeys.KUNDENGRUPPE, values.get(index++));
        rawValues.put(RawKeys.KURZBEZEICHNUNG, values.get(index++));
        rawValues.put(RawKeys.NAME1, values.get(index++));
        rawValues.put(RawKeys.NAME2, values.get(index++));
        rawValues.put(RawKeys.STRASSE_HAUSNR, values.get(index++));
        rawValues.put(RawKeys.POSTLEITZAHL, values.get(index++));
        rawValues.put(RawKeys.ORT, values.get(index++));
        rawValues.put(RawKeys.ANSPRECHPARTNER, values.get(index++));
        rawValues.put(RawKeys.VERTRETERNUMMER, values.get(index++));
        rawValues.put(RawKeys.TELEFON, values.get(index++));
        rawValues.put(RawKeys.MOBILTELEFON, values.get(index++));
        rawValues.put(RawKeys.FAX, values.get(index++));
        rawValues.put(RawKeys.EMAIL, values.get(index++));
        rawValues.put(RawKeys.LAENDERKENNZEICHEN, values.get(index++));
        rawValues.put(RawKeys.SPRACHKENNZEICHEN, values.get(index++));
        rawValues.put(RawKeys.PREISLISTENKENNZEICHEN, values.get(index++));
        rawValues.put(RawKeys.PREISGRUPPE, values.get(index++));
        rawValues.put(RawKeys.PREISLISTENZWANG, values.get(index++));
        // RABATT2 takes the earlier position and RABATT1 the later one; onLoad binds them in the
        // same order, so the values still reach the insert in file order.
        rawValues.put(RawKeys.RABATT2, values.get(index++));
        rawValues.put(RawKeys.RABATT1, values.get(index++));
        rawValues.put(RawKeys.BANK_NAME, values.get(index++));
        rawValues.put(RawKeys.BANKLEITZAHL_IBAN, values.get(index++));
        rawValues.put(RawKeys.KONTONUMMER, values.get(index++));
        rawValues.put(RawKeys.EINKAUFSVERBAND_NAME, values.get(index++));
        rawValues.put(RawKeys.EINKAUFSVERBAND_NUMMER, values.get(index++));
        rawValues.put(RawKeys.LIEFERKONDITIONEN, values.get(index++));
        rawValues.put(RawKeys.ZAHLUNGSART, values.get(index++));
        rawValues.put(RawKeys.SPERRVERMERK, values.get(index++));
        rawValues.put(RawKeys.SPERRGRUND, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_GESAMT, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_GESAMT, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_JANUAR, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_FEBRUAR, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_MAERZ, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_APRIL, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_MAI, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_JUNI, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_JULI, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_AUGUST, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_SEPTEMBER, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_OKTOBER, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_NOVEMBER, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_VORJAHR_DEZEMBER, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_JANUAR, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_FEBRUAR, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_MAERZ, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_APRIL, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_MAI, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_JUNI, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_JULI, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_AUGUST, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_SEPTEMBER, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_OKTOBER, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_NOVEMBER, values.get(index++));
        rawValues.put(RawKeys.UMSATZ_AKTJAHR_DEZEMBER, values.get(index++));
        rawValues.put(RawKeys.OFFENE_POSTEN, values.get(index++));
        rawValues.put(RawKeys.OFFENE_POSTEN_FAELLIG, values.get(index++));
        rawValues.put(RawKeys.ZUSATZ1, values.get(index++));
        rawValues.put(RawKeys.ZUSATZ2, values.get(index++));
        rawValues.put(RawKeys.KOORDINATEN, values.get(index++));
        rawValues.put(RawKeys.KOMMENTARE, values.get(index++));
        // From here on the keys cover the fields after KOMMENTARE, the 64th to 90th values;
        // entries 91 to 100 of the padded array are never read.
        rawValues.put(RawKeys.BENUTZERNAME, values.get(index++));
        rawValues.put(RawKeys.PASSWORT, values.get(index++));
        rawValues.put(RawKeys.DEBITORENPREISGRUPPE, values.get(index++));
        rawValues.put(RawKeys.DEBITORENRABATTGRUPPE, values.get(index++));
        rawValues.put(RawKeys.ADRESSE2, values.get(index++));
        rawValues.put(RawKeys.VERTRETERNAME, values.get(index++));
        rawValues.put(RawKeys.VERTRETERTELEFON, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER1, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER2, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER3, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER4, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER5, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER6, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER7, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER8, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER9, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER10, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER11, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER12, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER13, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER14, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER15, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER16, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER17, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER18, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER19, values.get(index++));
        rawValues.put(RawKeys.KUNDENNUMMER20, values.get(index++));
        return rawValues;
    }

    /**
     * Counts every ';' in the line, including any inside field text, by searching again from just
     * past the previous hit: "a;b;;c" gives 3 and a line without ';' gives 0.
     */
    private int countSemi(String strLine) {
        int count = 0;
        int pos = -1;
        while ((pos = strLine.indexOf(';', pos + 1)) != -1)
            count++; // found one
        return count;
    }

    /**
     * Returns the line's fields, either cut by fixed widths or split on the configured delimiter.
     * The delimiter goes to String.split, which treats it as a regular expression and drops
     * trailing empty fields, so a line ending in several empty fields yields fewer values and
     * depends on the padding below.
     */
    private String[] parseCustomerImportLine(String line) {
        String[] values;
        // Fixed-width mode splits by LINE_PROFILE instead of the delimiter. The delimiter setting
        // is ignored in that case. Its 63 fields are padded to 100 like a short delimited line.
        if (getApplicationPreferences().getImportUsingFixedFieldLength()) {
            values = createStringArrayWithSize(splitLineByFixedFieldLength(line, LINE_PROFILE), 100);
        } else {
            values = line.split(getApplicationPreferences().getImportDelimeter());
            // Arrays of 100 or more values are kept as they are; values past the 90th are never
            // read.
            if (values.length < 100) {
                values = createStringArrayWithSize(values, 100);
            }
        }
        return values;
    }

    /**
     * Cuts a line into 63 fields of the widths listed below, assuming exactly one separator
     * character after each field; the widths are the same as LINE_PROFILE, written out again here.
     */
    private String[] splitCustomerLineByFixedFieldLength(String strLine) {
        //Array with field sizes
        int[] fieldSizes = new int[]{20, 10, 5, 20, 30,
                30, 30, 7, 30, 20,
                5, 25, 25, 25, 50,
                3, 3, 5, 2, 7,
                7, 7, 30, 34, 15,
                10, 10, 20, 20, 1,
                15, 10, 10, 10, 10,
                10, 10, 10, 10, 10,
                10, 10, 10, 10, 10,
                10, 10, 10, 10, 10,
                10, 10, 10, 10, 10,
                10, 10, 10,
                10, 20, 20, 20, 250,};
        // Widths add up to 1111, plus one separator per field makes 1174; the last field starts at
        // 923 and ends at 1173, so padding to this length keeps every substring inside the string.
        int minLength = ArrayUtils.intArraySum(fieldSizes) + fieldSizes.length;

        // padEnd only lengthens short lines with spaces; longer lines stay intact and characters
        // beyond the last field are ignored.
        strLine = Strings.padEnd(strLine, minLength, ' ');
        String[] fields = new String[fieldSizes.length];

        int head = 0;
        String field;
        for (int i = 0; i < fieldSizes.length; i++) {
            int fieldLength = fieldSizes[i];
            // Each field is trimmed, so padding spaces inside a width disappear; the first two
            // fields read characters 0 to 19 and 21 to 30, skipping the separator at position 20.
            field = strLine.substring(head, head + fieldLength).trim();//split field and cut of spaces

            fields[i] = field;
            head += 1 + fieldLength; //Move head by fieldlength + the delimeter
        }
        return fields;
    }

    /**
     * Reports the validation stage, then returns the messages from the superclass's
     * validateConstraints unchanged; a database error while validating is mailed and wrapped so
     * the caller sees one failure type.
     */
    @Override
    protected List<ImportMessage> onValidate() throws OperationFailedException {
        notifyProgressListeners(Importer.ImportStage.VALIDATING, "Überprüfe Kundendaten…");
        if (DataImportWindow.statusMessageLabel != null) {
            DataImportWindow.statusMessageLabel.setText("Überprüfe Kundendaten…");
        }
        try {
            return validateConstraints();
        } catch (SQLException e) {
            MailSender.sendErrorMail("Validating customer import data failed " + e.toString());
            throw new OperationFailedException("Validating customer import data failed", e);
        }
    }

    /**
     * Runs the import steps in a fixed order on one connection: removeMalformedRows with the
     * policy comes before conversion, the final import statement follows convertValues, and users
     * and employees are derived only afterwards, since loadVertreternummern reads the customers
     * table.
     */
    @Override
    protected void onImport(AbstractImporter.ImportPolicy policy) throws OperationFailedException {
        try (Connection conn = getConnection()) {
            removeMalformedRows(conn, getSqlProvider(), policy);
            notifyProgressListeners(Importer.ImportStage.IMPORTING, "Konvertiere Kundendaten…");
            if (DataImportWindow.statusMessageLabel != null) {
                DataImportWindow.statusMessageLabel.setText("Konvertiere Kundendaten…");
            }
            convertValues(conn);
            notifyProgressListeners(Importer.ImportStage.IMPORTING, "Importiere Kundendaten in Datenbank…");
            if (DataImportWindow.statusMessageLabel != null) {
                DataImportWindow.statusMessageLabel.setText("Importiere Kundendaten in Datenbank…");
            }
            // A single update without parameters; its update count is not used.
            try (PreparedStatement importStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_IMPORT))) {
                importStatement.executeUpdate();
            }

            // importUsers uses this connection; updateEmployeeData opens its own through
            // loadVertreternummern.
            importUsers(conn);
            updateEmployeeData();

            if (DataImportWindow.statusMessageLabel != null) {
                DataImportWindow.statusMessageLabel.setText("Kundenimport abgeschlossen");
            }
        } catch (SQLException e) {
            // SQLExceptions here are wrapped without a status message or error mail, unlike onLoad
            // and convertValues, which report before throwing.
            throw new OperationFailedException(e);
        }
    }

    /**
     * Creates one login per row of the select_userdata query whose username and password are both
     * non-empty, tied to that row's customer number. An existing user is reported on the status
     * label and skipped, so a repeated import keeps going; other failures from saveUser propagate.
     */
    private void importUsers(Connection conn) throws SQLException, OperationFailedException {
        PreparedStatement preparedStatement = conn.prepareStatement(getSqlProvider().getSql("dataimport/customerfileimporter/select_userdata"));
        ResultSet resultSet = preparedStatement.executeQuery();

        while (resultSet.next()) {
            String kundennummer = resultSet.getString("kundennummer");
            String username = resultSet.getString("username");
            String password = resultSet.getString("password");
            // Strings.isNullOrEmpty treats null and "" alike, so a row missing either value, or
            // both, is skipped without a message.
            if (!Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password)) {
                try {
                    userDao.saveUser(new User(kundennummer, username), password);
                } catch (EntryAlreadyExistsException e) {
                    final String msg = String.format("Kundenimport: Benutzer [Kundennummer=%s, Name=%s] ignoriert. Existiert bereits.", kundennummer, username);
                    if (DataImportWindow.statusMessageLabel != null) {
                        DataImportWindow.statusMessageLabel.setText(msg);
                    }
                }
            }
        }
    }

    /**
     * Adds an employee record for each representative number found among customers that no
     * existing employee carries. Numbers are compared by exact string equality with
     * Employee.getNumber, so "7" and "007" count as different.
     */
    private void updateEmployeeData() throws OperationFailedException {
        Set<String> vertreternummern = loadVertreternummern();

        //Employee store
        ArrayList<Employee> employees = EmployeeAccess.getEmployees();
        // Nothing to add when the customers table yields no numbers; the employee list loaded
        // above is then left unused.
        if(vertreternummern == null || vertreternummern.size() == 0)
            return;
        for(String vertreternummer : vertreternummern) {
            //Does store contain?
            boolean alreadyExists = false;
            // The inner loop does not stop at the first match, but the outcome is the same: any
            // match marks the number as present.
            for(Employee e : employees) {
                if(vertreternummer != null && e.getNumber() != null && vertreternummer.equals(e.getNumber())) {
                    alreadyExists = true;
                }
            }

            //Wenn nein, dann hinzufuegen
            if(!alreadyExists) {
                // createEmployee receives getLastEmployeeId(), and saveStore runs after each new
                // employee, so additions made earlier in the loop are saved even if a later one
                // fails.
                Employee e = EmployeeAccess.createEmployee(EmployeeAccess.getLastEmployeeId());
                e.setNumber(vertreternummer);
                EmployeeAccess.saveStore();
            }
        }

    }

    /**
     * Returns the distinct vertreternummer values of the customers table through a connection from
     * the DataSource; GROUP BY gives one row per value, and a NULL group becomes a null element in
     * the set.
     */
    private Set<String> loadVertreternummern() throws OperationFailedException {
        try (Connection conn = getDataSource().getConnection()) {
            PreparedStatement preparedStatement = conn.prepareStatement("SELECT vertreternummer FROM customers GROUP BY vertreternummer;");
            ResultSet resultSet = preparedStatement.executeQuery();
            Set<String> result = new HashSet<>();
            while (resultSet.next()) {
                result.add(resultSet.getString("vertreternummer"));
            }
            return result;
        } catch (SQLException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * Runs SQL_INSERT_CONVERTED_VALUES against the raw rows. On MySQL the statement is executed
     * once with nothing bound, so any conversion there must be done by that SQL itself; on other
     * databases each selected row is converted in Java and batched, and the batch runs once after
     * the loop.
     */
    private void convertValues(Connection conn) throws OperationFailedException {
        try {
            PreparedStatement selectPreparedStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_SELECT_DATA_TO_CONVERT));
            PreparedStatement insertStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_CONVERTED_VALUES));

            if(getApplicationPreferences().getDatabaseType().equals("mysql")) {
                insertStatement.executeUpdate();
            }else {
                ResultSet rs = selectPreparedStatement.executeQuery();
                while (rs.next()) {

                    // Column names must match those returned by SQL_SELECT_DATA_TO_CONVERT; the
                    // customer number is passed through without conversion.
                    String kundennummerRaw = rs.getString("kundennummer_raw");
                    String kundengruppeRaw = rs.getString("kundengruppe_raw");
                    String sprachkennzeichenRaw = rs.getString("sprachkennzeichen_raw");
                    String preisgruppeRaw = rs.getString("preisgruppe_raw");
                    String rabatt1Raw = rs.getString("rabatt1_raw");
                    String rabatt2Raw = rs.getString("rabatt2_raw");
                    String sperrvermerkRaw = rs.getString("sperrvermerk_bonitaet_raw");
                    String umsatzVorjahrGesamtRaw = rs.getString("umsatz_gesamt_vorjahr_raw");
                    String umsatzAktJahrGesamtRaw = rs.getString("umsatz_gesamt_aktjahr_raw");
                    String umsatzVorjahrJanuarRaw = rs.getString("umsatz_vorjahr_januar_raw");
                    String umsatzVorjahrFebruarRaw = rs.getString("umsatz_vorjahr_februar_raw");
                    String umsatzVorjahrMaerzRaw = rs.getString("umsatz_vorjahr_maerz_raw");
                    String umsatzVorjahrAprilRaw = rs.getString("umsatz_vorjahr_april_raw");
                    String umsatzVorjahrMaiRaw = rs.getString("umsatz_vorjahr_mai_raw");
                    String umsatzVorjahrJuniRaw = rs.getString("umsatz_vorjahr_juni_raw");
                    String umsatzVorjahrJuliRaw = rs.getString("umsatz_vorjahr_juli_raw");
                    String umsatzVorjahrAugustRaw = rs.getString("umsatz_vorjahr_august_raw");
                    String umsatzVorjahrSeptemberRaw = rs.getString("umsatz_vorjahr_september_raw");
                    String umsatzVorjahrOktoberRaw = rs.getString("umsatz_vorjahr_oktober_raw");
                    String umsatzVorjahrNovemberRaw = rs.getString("umsatz_vorjahr_november_raw");
                    String umsatzVorjahrDezemberRaw = rs.getString("umsatz_vorjahr_dezember_raw");
                    String umsatzAktJahrJanuarRaw = rs.getString("umsatz_aktjahr_januar_raw");
                    String umsatzAktJahrFebruarRaw = rs.getString("umsatz_aktjahr_februar_raw");
                    String umsatzAktJahrMaerzRaw = rs.getString("umsatz_aktjahr_maerz_raw");
                    String umsatzAktJahrAprilRaw = rs.getString("umsatz_aktjahr_april_raw");
                    String umsatzAktJahrMaiRaw = rs.getString("umsatz_aktjahr_mai_raw");
                    String umsatzAktJahrJuniRaw = rs.getString("umsatz_aktjahr_juni_raw");
                    String umsatzAktJahrJuliRaw = rs.getString("umsatz_aktjahr_juli_raw");
                    String umsatzAktJahrAugustRaw = rs.getString("umsatz_aktjahr_august_raw");
                    String umsatzAktJahrSeptemberRaw = rs.getString("umsatz_aktjahr_september_raw");
                    String umsatzAktJahrOktoberRaw = rs.getString("umsatz_aktjahr_oktober_raw");
                    String umsatzAktJahrNovemberRaw = rs.getString("umsatz_aktjahr_november_raw");
                    String umsatzAktJahrDezemberRaw = rs.getString("umsatz_aktjahr_dezember_raw");
                    String offenePostenRaw = rs.getString("offene_posten_raw");
                    String offenePostenFaelligRaw = rs.getString("offene_posten_faellig_raw");
                    String preislistenzwangRaw = rs.getString("preislistenzwang_raw");

                    //Convert stuff
                    int kundengruppeConv = convertInteger(kundengruppeRaw, 0);
                    // The three coded values are null when the raw text is not an integer or the
                    // constructor rejects it, as the three helpers below show.
                    Customer.Sprachkennzeichen sprachkennzeichenConv = convertSprachkennzeichen(sprachkennzeichenRaw);
                    Customer.Preisgruppe preisgruppeConv = convertPreisgruppe(preisgruppeRaw);
                    // Rebates, turnovers and open item values all go through
                    // convertBigDecimalAccordingToSpec with "0" as the fallback argument.
                    BigDecimal rabatt1Conv = convertBigDecimalAccordingToSpec(rabatt1Raw, "0");
                    BigDecimal rabatt2Conv = convertBigDecimalAccordingToSpec(rabatt2Raw, "0");
                    Customer.Sperrvermerk sperrvermerkConv = convertSperrvermerk(sperrvermerkRaw);
                    BigDecimal umsatzVorjahrGesamtConv = convertBigDecimalAccordingToSpec(umsatzVorjahrGesamtRaw, "0");
                    BigDecimal umsatzAktJahrGesamtConv = convertBigDecimalAccordingToSpec(umsatzAktJahrGesamtRaw, "0");
                    BigDecimal umsatzVorjahrJanuarConv = convertBigDecimalAccordingToSpec(umsatzVorjahrJanuarRaw, "0");
                    BigDecimal umsatzVorjahrFebruarConv = convertBigDecimalAccordingToSpec(umsatzVorjahrFebruarRaw, "0");
                    BigDecimal umsatzVorjahrMaerzConv = convertBigDecimalAccordingToSpec(umsatzVorjahrMaerzRaw, "0");
                    BigDecimal umsatzVorjahrAprilConv = convertBigDecimalAccordingToSpec(umsatzVorjahrAprilRaw, "0");
                    BigDecimal umsatzVorjahrMaiConv = convertBigDecimalAccordingToSpec(umsatzVorjahrMaiRaw, "0");
                    BigDecimal umsatzVorjahrJuniConv = convertBigDecimalAccordingToSpec(umsatzVorjahrJuniRaw, "0");
                    BigDecimal umsatzVorjahrJuliConv = convertBigDecimalAccordingToSpec(umsatzVorjahrJuliRaw, "0");
                    BigDecimal umsatzVorjahrAugustConv = convertBigDecimalAccordingToSpec(umsatzVorjahrAugustRaw, "0");
                    BigDecimal umsatzVorjahrSeptemberConv = convertBigDecimalAccordingToSpec(umsatzVorjahrSeptemberRaw, "0");
                    BigDecimal umsatzVorjahrOktoberConv = convertBigDecimalAccordingToSpec(umsatzVorjahrOktoberRaw, "0");
                    BigDecimal umsatzVorjahrNovemberConv = convertBigDecimalAccordingToSpec(umsatzVorjahrNovemberRaw, "0");
                    BigDecimal umsatzVorjahrDezemberConv = convertBigDecimalAccordingToSpec(umsatzVorjahrDezemberRaw, "0");
                    BigDecimal umsatzAktJahrJanuarConv = convertBigDecimalAccordingToSpec(umsatzAktJahrJanuarRaw, "0");
                    BigDecimal umsatzAktJahrFebruarConv = convertBigDecimalAccordingToSpec(umsatzAktJahrFebruarRaw, "0");
                    BigDecimal umsatzAktJahrMaerzConv = convertBigDecimalAccordingToSpec(umsatzAktJahrMaerzRaw, "0");
                    BigDecimal umsatzAktJahrAprilConv = convertBigDecimalAccordingToSpec(umsatzAktJahrAprilRaw, "0");
                    BigDecimal umsatzAktJahrMaiConv = convertBigDecimalAccordingToSpec(umsatzAktJahrMaiRaw, "0");
                    BigDecimal umsatzAktJahrJuniConv = convertBigDecimalAccordingToSpec(umsatzAktJahrJuniRaw, "0");
                    BigDecimal umsatzAktJahrJuliConv = convertBigDecimalAccordingToSpec(umsatzAktJahrJuliRaw, "0");
                    BigDecimal umsatzAktJahrAugustConv = convertBigDecimalAccordingToSpec(umsatzAktJahrAugustRaw, "0");
                    BigDecimal umsatzAktJahrSeptemberConv = convertBigDecimalAccordingToSpec(umsatzAktJahrSeptemberRaw, "0");
                    BigDecimal umsatzAktJahrOktoberConv = convertBigDecimalAccordingToSpec(umsatzAktJahrOktoberRaw, "0");
                    BigDecimal umsatzAktJahrNovemberConv = convertBigDecimalAccordingToSpec(umsatzAktJahrNovemberRaw, "0");
                    BigDecimal umsatzAktJahrDezemberConv = convertBigDecimalAccordingToSpec(umsatzAktJahrDezemberRaw, "0");
                    BigDecimal offenePostenConv = convertBigDecimalAccordingToSpec(offenePostenRaw, "0");
                    BigDecimal offenePostenFaelligConv = convertBigDecimalAccordingToSpec(offenePostenFaelligRaw, "0");
                    // preislistenzwang falls back to false.
                    boolean preislistenzwangConv = convertBoolean(preislistenzwangRaw, false);

                    //Fill in into prepared statement
                    int index = 1;
                    // Binds 36 parameters in this order: customer number, Kundengruppe, language,
                    // price group, both rebates, Sperrvermerk, the two yearly totals, 24 monthly
                    // turnovers, both open item values and preislistenzwang;
                    // SQL_INSERT_CONVERTED_VALUES must expect exactly this order.
                    insertStatement.setString(index++, kundennummerRaw);
                    // kundengruppeConv is a primitive int, so the value bound here is never null;
                    // whatever convertInteger returns with fallback 0 is stored.
                    PreparedStatementUtils.setIntegerOrNull(index++, insertStatement, kundengruppeConv);
                    // When a coded value failed to convert, null is passed to setIntegerOrNull;
                    // otherwise its getValue() is stored.
                    PreparedStatementUtils.setIntegerOrNull(index++, insertStatement, sprachkennzeichenConv != null ? sprachkennzeichenConv.getValue() : null);
                    PreparedStatementUtils.setIntegerOrNull(index++, insertStatement, preisgruppeConv != null ? preisgruppeConv.getValue() : null);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, rabatt1Conv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, rabatt2Conv);
                    PreparedStatementUtils.setIntegerOrNull(index++, insertStatement, sperrvermerkConv != null ? sperrvermerkConv.getValue() : null);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrGesamtConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrGesamtConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrJanuarConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrFebruarConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrMaerzConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrAprilConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrMaiConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrJuniConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrJuliConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrAugustConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrSeptemberConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrOktoberConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrNovemberConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzVorjahrDezemberConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrJanuarConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrFebruarConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrMaerzConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrAprilConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrMaiConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrJuniConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrJuliConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrAugustConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrSeptemberConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrOktoberConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrNovemberConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, umsatzAktJahrDezemberConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, offenePostenConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, offenePostenFaelligConv);
                    insertStatement.setBoolean(index++, preislistenzwangConv);
                    insertStatement.addBatch();
                }
                // Sends all converted rows together after the loop.
                insertStatement.executeBatch();
                rs.close();
            }
        } catch (SQLException e) {
            if (DataImportWindow.statusMessageLabel != null) {
                DataImportWindow.statusMessageLabel.setText("Kunden-Daten: " + e.getMessage());
            }
            MailSender.sendErrorMail("Kunden-Daten: Database error: " + e.getMessage());
            throw new OperationFailedException("Kunden-Daten: Database error: ", e);
        }
    }

    /**
     * Returns null when the raw text does not convert to an integer or when the
     * Customer.Sperrvermerk constructor rejects the number with IllegalArgumentException, so a bad
     * value never fails the row.
     */
    private Customer.Sperrvermerk convertSperrvermerk(String sperrvermerkRaw) {
        Customer.Sperrvermerk defaultValue = null;
        Integer value = convertInteger(sperrvermerkRaw, null);
        if (value != null) {
            try {
                return new Customer.Sperrvermerk(value);
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Same pattern for the price group: an unconvertible text or a number rejected by
     * Customer.Preisgruppe yields null.
     */
    private Customer.Preisgruppe convertPreisgruppe(String preisgruppeRaw) {
        Customer.Preisgruppe defaultValue = null;
        Integer value = convertInteger(preisgruppeRaw, null);
        if (value != null) {
            try {
                return new Customer.Preisgruppe(value);
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Same pattern for the language code: an unconvertible text or a number rejected by
     * Customer.Sprachkennzeichen yields null.
     */
    private Customer.Sprachkennzeichen convertSprachkennzeichen(String sprachkennzeichenRaw) {
        Customer.Sprachkennzeichen defaultValue = null;
        Integer value = convertInteger(sprachkennzeichenRaw, null);
        if (value != null) {
            try {
                return new Customer.Sprachkennzeichen(value);
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Drops the staging table. A failing drop, for example when onLoad stopped before creating the
     * table, is swallowed and never thrown from cleanup.
     */
    @Override
    protected void onCleanup() {
        try (Connection conn = getConnection()) {
            try (PreparedStatement dropStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_DROP_TABLE))) {
                dropStatement.execute();
            }
        } catch (SQLException ignored) {

        }
    }
}
