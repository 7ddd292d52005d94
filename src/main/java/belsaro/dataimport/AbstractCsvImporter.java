package belsaro.dataimport;

import com.google.common.base.Converter;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.file.NoSuchFileException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.sql.DataSource;

import belsaro.ApplicationPreferences;
import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.utils.ArrayUtils;
import belsaro.utils.MailSender;

/**
 * Verbindet Methoden zum Einlesen von CSV-Dateien
 * mit Zusatzfunktionen wie dem Konvertieren von Datentypen
 *
 */
public abstract class AbstractCsvImporter extends AbstractImporter {

    /**
     * Parses a number written with either '.' or ',' as the decimal separator. A string that holds
     * both kinds of separator is rejected with NumberFormatException, so "1.234,56" and "1,234.56"
     * both fail.
     */
    static final Converter<String, BigDecimal> BIGDECIMAL_SPEC_CONVERTER = new
            Converter<String, BigDecimal>() {

        @Override
        protected BigDecimal doForward(String s) {
            // A null input is reported as NumberFormatException, so callers that catch only that
            // exception still take their default path.
            if (s == null) {
                throw new NumberFormatException();
            }

            int lastCommaIndex = s.lastIndexOf(',');
            boolean containsComma = lastCommaIndex != -1;
            int lastPeriodIndex = s.lastIndexOf('.');
            boolean containsPeriod = lastPeriodIndex != -1;

            // The kind of separator decides the notation. A lone comma is always read as the
            // decimal separator, so "1,234" gives 1.234 and not 1234.
            if (containsPeriod && !containsComma) {
                // A leading separator gets a zero in front, so ".5" is handed on as "0.5".
                if (s.startsWith(".")) {
                    return parsePeriodNotation("0" + s);
                } else {
                    return parsePeriodNotation(s);
                }
            } else if (!containsPeriod && containsComma) {
                if (s.startsWith(",")) {
                    return parseCommaNotation("0" + s);
                } else {
                    return parseCommaNotation(s);
                }
            } else if (!containsPeriod && !containsComma) {
                // Without any separator the BigDecimal constructor is used. It also accepts a sign
                // or exponent, such as "-7" or "1E3", and throws NumberFormatException for "".
                return new BigDecimal(s);
            } else {
                throw new NumberFormatException();
            }
        }

        // Only reached when the string has no comma, so the ',' grouping separator never takes
        // effect. DecimalFormat.parse stops at the first character it cannot use and ignores the
        // rest, so "12.5x" gives 12.5. Only a string without a parsable prefix raises
        // ParseException.
        private BigDecimal parsePeriodNotation(String s) {

            try {
                // The locale only seeds the symbols. Both separators are overwritten next, so the
                // result does not depend on the default locale.
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.GERMANY);
                dfs.setDecimalSeparator('.');
                dfs.setGroupingSeparator(',');
                DecimalFormat df = new DecimalFormat("###,###,##0.##", dfs);
                // This makes parse return a BigDecimal, so the cast below holds and the value
                // never passes through double.
                df.setParseBigDecimal(true);
                return (BigDecimal) df.parse(s);
            } catch (ParseException e) {
                throw new NumberFormatException();
            }

        }

        // The mirror of parsePeriodNotation, with ',' as the decimal separator. It is only reached
        // when no '.' is present, so '.' grouping never applies.
        private BigDecimal parseCommaNotation(String s) {

            try {
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.GERMANY);
                dfs.setDecimalSeparator(',');
                dfs.setGroupingSeparator('.');
                DecimalFormat df = new DecimalFormat("###,###,##0.##", dfs);
                df.setParseBigDecimal(true);
                return (BigDecimal) df.parse(s);
            } catch (ParseException e) {
                throw new NumberFormatException();
            }

        }

        @Override
        protected String doBackward(BigDecimal bigDecimal) {
            return bigDecimal.toPlainString();
        }
    };


    /**
     * Konvertiert die richtigen abmengen aus den Daten.
     * "066,-" wird z.B. zu 66
     */
    static final Converter<String, Integer> PREIS_ABMENGE_CONVERTER = new
            Converter<String, Integer>() {

        // Everything from the first ',' (checked before '.') onward is dropped without rounding,
        // so "066,-" gives 66 and "12.9" gives 12. An empty or non-numeric prefix, as in ",5",
        // throws NumberFormatException.
        @Override
        protected Integer doForward(String s) {
            if (s.contains(",")) {
                return Integer.parseInt(s.substring(0, s.indexOf(",")));
            } else if (s.contains(".")) {
                return Integer.parseInt(s.substring(0, s.indexOf(".")));
            } else {
                return Integer.parseInt(s);
            }
        }

        @Override
        protected String doBackward(Integer integer) {
            return null;
        }
    };

    /**
     * Same rule as trimmed(): a blank or whitespace-only string becomes null, not "".
     */
    protected static Function<String, String> trimStringsFunction = new Function<String, String>() {
        @Override
        public String apply(String s) {
            String result = null;
            if (s != null) {
                result = s.trim();
                if (result.length() <= 0) {
                    result = null;
                }
            }
            return result;
        }
    };


    private DataSource dataSource;
    private SQLProvider sqlProvider;
    private ApplicationPreferences applicationPreferences;

    private File file;

    /**
     * Erzeugt einen neuen AbstractCsvImporter mit den uebergebenen Parametern
     *
     * @param dataSource             Das Source, von dem eine Verbindung zu DB der importiert wird,
     *                               bezogen wird
     * @param sqlProvider            Provider fuer SQL-Queries
     * @param applicationPreferences Zu benutzende ApplicationPreferences
     * @param file                   File, aus dem die Daten bezogen werden
     * @param constraints            Zu benutzende Constraints
     */
    @Inject
    public AbstractCsvImporter(
            DataSource dataSource,
            SQLProvider sqlProvider,
            ApplicationPreferences applicationPreferences,
            File file,
            ImportValidationConstraint[] constraints
    ) {
        // Pruefen, ob file eine Datei ist
        if (file != null && !file.isDirectory() && file.exists()) {
            // Only an existing file that is not a directory is accepted; anything else throws a
            // RuntimeException wrapping NoSuchFileException. So getFile() never returns null.
            this.dataSource = dataSource;
            this.sqlProvider = sqlProvider;
            this.applicationPreferences = applicationPreferences;
            this.file = file;
            this.setConstraints(constraints);
        } else {
            throw new RuntimeException("", new NoSuchFileException("Can't find file to import"));
        }
    }

    /**
     * Liefert das DataSource zurueck
     *
     * @return dataSource
     */
    protected DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Gibt den SQLProvider zurueck
     *
     * @return sqlProvider
     */
    protected SQLProvider getSqlProvider() {
        return sqlProvider;
    }

    /**
     * Gibt eine Verbindung vom DataSource zurueck
     *
     * @return Connection
     */
    protected Connection getConnection() throws SQLException {
        return this.getDataSource().getConnection();
    }

    /**
     * Closes a connection or stream that may be null, ignoring errors while closing.
     */
    protected static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ex) {
                // errors while closing are ignored
            }
        }
    }

    /**
     * Liefert die ApplicationPreferences zurueck
     *
     * @return applicationPreferences
     */
    protected ApplicationPreferences getApplicationPreferences() {
        return applicationPreferences;
    }

    /**
     * Gibt das File zurueck, aus dem die Daten importiert werden
     *
     * @return file File, aus dem die Daten bezogen werden
     */
    protected File getFile() {
        return file;
    }


    /**
     * Gibt einen BufferedReader zurueck, mit dem die Zeilen
     * des Sourcefiles ausgelesen werden koennen
     *
     * @return BufferedReader
     * @throws IOException
     */
    protected BufferedReader getBufferedReaderOfSourceFile() throws IOException {
        // The caller owns the returned reader and must close it, which also closes the file
        // stream. ISO-8859-1 maps every byte to one char, so decoding never fails on odd bytes.
        FileInputStream fstream = new FileInputStream(this.getFile().getAbsolutePath());
        DataInputStream in = new DataInputStream(fstream);
        return new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
    }

    /**
     * Entfernt die erste Zeile vom BufferedReader,
     * falls importIgnoringFirstLine in den ApplicationPreferences
     * gesetzt ist.
     *
     * @param br BufferedReader
     * @return true, falls Zeile konsumiert wurde, false ansonsten
     * @throws IOException
     */
    protected boolean consumeFirstLineIfRequired(BufferedReader br) throws IOException {
        // Skips exactly one line. On an empty file readLine returns null and this still returns
        // true.
        if (getApplicationPreferences().getImportIgnoringFirstLine()) {
            br.readLine();
            return true;
        }
        return false;
    }

    /**
     * Validiert die Daten anhand der Constraints
     * und liefert die erhaltenen Messages zurueck
     *
     * @return List mit generierten ImportMessages
     * @throws SQLException
     */
    protected List<ImportMessage> validateConstraints() throws SQLException {
        DataSource dataSource = this.getDataSource();

        // Validieren
        try (Connection conn = dataSource.getConnection()) {
            List<ImportMessage> messages = new ArrayList<>();
            for (ImportValidationConstraint constraint : this.getConstraints()) {
                messages.addAll(constraint.validateConstraint(conn, this.getSqlProvider
                        ()));
            }

            return messages;
        }
    }

    /**
     * Gibt einen gekuerzten String zurueck oder null wenn <tt>s</tt> null ist
     *
     * @param s String
     * @return gekuerzter String oder null
     */
    protected static String trimmed(String s) {
        String result = null;
        if (s != null) {
            result = s.trim();
            // A whitespace-only string also becomes null, not "".
            if (result.length() <= 0) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Kuerzt alle Elemete im StringArray und konvertiert es zu einer List
     *
     * @param array String[]
     * @return List mit gekuerzten Strings
     */
    protected static List<String> trimStringArray(String[] array) {
        // Lists.transform returns a lazy view: the trim runs on every get, and later writes to the
        // array show through.
        return Lists.transform(Arrays.asList(array), trimStringsFunction);
    }

    /**
     * Konvertiert eine Abnahmemenge
     *
     * @param abMengeRaw   Eingelesener String
     * @param defaultValue Standardwert
     * @return Abnahmemenge
     */
    protected static Integer convertAbMenge(String abMengeRaw, int defaultValue) {
        // A null or unparsable value gives defaultValue silently, unlike price conversion, which
        // sends a mail.
        if (abMengeRaw == null)
            return defaultValue;

        try {
            return PREIS_ABMENGE_CONVERTER.convert(abMengeRaw);
        } catch (NumberFormatException e) {
            return defaultValue;
        }

    }

    /**
     * Konvertiert einen String nach der Spezifikation in BigDecimal
     *
     * @param priceRaw     Eingelesener String
     * @param defaultValue Standardwert
     * @return Preis in BigDecimal
     */
    protected static BigDecimal convertBigDecimalAccordingToSpec(String priceRaw, String
            defaultValue) {
        // Null input gives defaultValue, or null if that is null, without a mail. A failed parse
        // mails and returns defaultValue, or zero when it is null. A non-numeric defaultValue
        // throws NumberFormatException from either path.
        if (priceRaw == null)
            return defaultValue == null ? null : new BigDecimal(defaultValue);

        try {
            return BIGDECIMAL_SPEC_CONVERTER.convert(priceRaw);
        } catch (NumberFormatException e) {
            MailSender.sendErrorMail("Konnte Preis '" + priceRaw + "' nicht konvertieren. Wird mit 0 ersetzt." + e.toString());
            String value = defaultValue != null ? defaultValue : "0";
            return new BigDecimal(value);
        }
    }

    /**
     * Konvertiert ein Datum in das gewuenschte Format
     * anhand einer Formatvorlage
     *
     * @param dateRaw      String, welches geparst werden soll
     * @param defaultValue Standardwert
     * @return Date
     */
    protected static Date convertDate(String dateRaw, Date defaultValue) {
        // Leeres Datum
        if (dateRaw == null || dateRaw.trim().length() == 0)
            return defaultValue;

        try {
            // A new instance per call keeps this static method usable from several threads, since
            // SimpleDateFormat holds mutable parse state. It is lenient by default, so day 31 of
            // February rolls over into March, and trailing text after the year is ignored.
            return new SimpleDateFormat("dd.MM.yyyy").parse(dateRaw);
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    /**
     * Konvertiert einen String in einen Integer.
     * Wenn dieser nicht geparst werden konnte, wird defaultValue zurueckgegeben
     *
     * @param intRaw       Eingelesener String
     * @param defaultValue Standardwert
     * @return Integer
     */
    protected static Integer convertInteger(String intRaw, Integer defaultValue) {
        if (intRaw == null)
            return defaultValue;

        try {
            // Integer.valueOf rejects surrounding blanks and decimals, so " 5" and "5.0" give
            // defaultValue.
            return Integer.valueOf(intRaw);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Konvertiert einen String in einen signed Integer.
     * Wenn dieser nicht geparst werden konnte oder negativ ist,
     * wird defaultValue zurueckgegeben
     *
     * @param intRaw       String
     * @param defaultValue Standardwert
     * @return Integer
     */
    protected static int convertSignedInt(String intRaw, int defaultValue) {
        // The result is never negative. Negative, blank or unparsable input gives defaultValue,
        // which must itself be at least 0.
        if (defaultValue < 0)
            throw new IllegalArgumentException("DefaultValue has to be >= 0");

        if (intRaw == null || intRaw.trim().length() == 0)
            return defaultValue;

        int result;
        try {
            result = Integer.valueOf(intRaw);
            return result >= 0 ? result : defaultValue;
        } catch (NumberFormatException e) {
            // Versuche Int mit Nachkommastellen zu konvertieren
            try {
                // Retried only when the fraction is all zeros: "12,00" or "12.0" gives 12, while
                // "12,50" gives defaultValue.
                return convertSignedIntWithTrailingZeros(intRaw, defaultValue);
            } catch (NumberFormatException e1) {
                return defaultValue;
            }
        }
    }

    private static int convertSignedIntWithTrailingZeros(String intRaw, int
            defaultValue) throws NumberFormatException {
        // matches() needs the whole string, so "-12,0" and "12,05" fail. Group 1 is digits only,
        // so the nested convertSignedInt cannot match here again. A digit run too large for int
        // ends as defaultValue.
        Pattern pattern = Pattern.compile("^([0-9]+)[\\.,]0+");
        Matcher m = pattern.matcher(intRaw);
        if (m.matches()) {
            String group1 = m.group(1);
            return convertSignedInt(group1, defaultValue);
        } else {
            throw new NumberFormatException();
        }
    }

    /**
     * Konvertiert einen Eingabestring in einen Booleanwert
     *
     * @param booleanRaw   Eingabestring
     * @param defaultValue Standardwert
     * @return boolean
     */
    protected static boolean convertBoolean(String booleanRaw, boolean defaultValue) {
        // Only exactly "1" or "0" counts; "true", " 1" and null give defaultValue.
        if ("1".equals(booleanRaw))
            return true;
        else if ("0".equals(booleanRaw))
            return false;
        else
            return defaultValue;
    }


    /**
     * Generiert ein Stringarray mit der Groesse <tt>minSize</tt>
     * mit den uebergebenen Werten <tt>values</tt>
     *
     * @param values  Werte, mit denen das Array gefuellt wird
     * @param minSize Arraygroesse
     * @return String-Array
     */
    protected static String[] createStringArrayWithSize(String[] values, int minSize) {
        // Unfilled slots hold "" rather than null. If values is longer than minSize, arraycopy
        // throws IndexOutOfBoundsException.
        String[] array = new String[minSize];
        Arrays.fill(array, "");
        System.arraycopy(values, 0, array, 0, values.length);
        return array;

    }

    /**
     * Teilt eine Zeile anhand eines Profils
     * und gibt ein StringArray zurueck, das kuerzere
     * Strings befuellt wird
     *
     * @param line    String, der geteilt werden soll
     * @param profile Profil. Jeder Wert im Array steht fuer ein Feld der
     *                Laenge <tt>value</tt>
     * @return String-Array, das alle Parts enthaelt
     */
    protected String[] splitLineByFixedFieldLength(String line, int[] profile) {
        if (line == null || line.trim().length() == 0) {
            throw new IllegalArgumentException("line can't be empty");
        }
        if (profile == null || profile.length == 0) {
            throw new IllegalArgumentException("profile can't be empty");
        }

        String input = line;

        // Each field is followed by one separator character, so profile {3,5} needs 3+5+2 = 10
        // characters. Shorter lines are padded with blanks, which turns missing fields into "".
        // Text past the last field is ignored.
        int minLength = ArrayUtils.intArraySum(profile) + profile.length;

        if (input.length() < minLength) {
            input = Strings.padEnd(input, minLength, ' ');
        }

        String[] fields = new String[profile.length];

        int head = 0;
        for (int field = 0; field < profile.length; field++) {
            int fieldLength = profile[field];
            fields[field] = input.substring(head, head + fieldLength).trim();
            // The +1 skips the separator. With {3,5}, field 0 is [0,3) and field 1 is [4,9).
            head += fieldLength + 1;
        }

        return fields;
    }
}
