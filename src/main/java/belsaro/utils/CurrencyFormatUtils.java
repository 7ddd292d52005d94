/*
 * Formats BigDecimal amounts as text with exactly two fraction digits, a chosen decimal separator
 * and a currency symbol, and parses strings of digits with exactly two decimals back into
 * BigDecimal. Formatting builds a fresh DecimalFormat on each call from the default locale's
 * symbols, replacing only the decimal separator. Parsing first checks the raw input against a
 * strict regex, turns the separator into a comma, and lets a DecimalFormat in BigDecimal mode do
 * the conversion. Both methods are static and share only the constant defaults and the precompiled
 * pattern.
 */
package belsaro.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Pattern;

public class CurrencyFormatUtils {

    public enum CurrencySymbol {
        EURO("€");

        private String symbol;

        CurrencySymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getSymbol() {
            return symbol;
        }

    }

    private static final Character DEFAULT_SEPARATOR = ',';
    private static final CurrencySymbol DEFAULT_CURRENCY_SYMBOL = CurrencySymbol.EURO;
    /**
     * Accepts one or more digits, a dot or comma, then exactly two digits and nothing else:
     * "12,50" and "0.05" match, while "12,5", "-1,00", "1.000,00" and " 1,00" do not, so signed or
     * grouped amounts are rejected.
     */
    private static final Pattern parseAmountInputPattern = Pattern.compile("^[0-9]+[\\.,][0-9]{2}$");

    public static String formatAmount(BigDecimal amount) {
        return formatAmount(amount, null, null);
    }

    public static String formatAmount(BigDecimal amount, Character separator) {
        return formatAmount(amount, separator, null);
    }

    public static String formatAmount(BigDecimal amount, Character separator, CurrencySymbol currencySymbol) {
        if(amount == null) {
            throw new NullPointerException("Amount can't be null");
        }

        final Character sep = separator == null ? DEFAULT_SEPARATOR : separator;
        final CurrencySymbol symbol = currencySymbol == null ? DEFAULT_CURRENCY_SYMBOL : currencySymbol;

        // Pattern "#.00 €" forces exactly two fraction digits (rounded HALF_EVEN, DecimalFormat's
        // default) and appends a space and the symbol as a literal suffix. Example: 1234.5 with
        // ',' gives "1234,50 €", and 0.5 gives ",50 €" because '#' prints no leading zero.
        String format = "#." + "00" + " " + symbol.getSymbol();

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator(sep);

        DecimalFormat df = new DecimalFormat(format, otherSymbols);

        // With grouping off, large values get no thousands separators that could be confused with
        // a comma decimal separator.
        df.setGroupingUsed(false);

        return df.format(amount);
    }

    public static BigDecimal parseAmount(String amountAsStr) throws NumberFormatException {
        if(amountAsStr == null) {
            throw new NullPointerException("amountAsStr can't be null");
        }

        // This check trims, but the regex below runs on the untrimmed string, so padded input such
        // as " 1,00" still ends in NumberFormatException.
        if(amountAsStr.trim().isEmpty()) {
            throw new IllegalArgumentException("amountAsStr can't be empty");
        }

        if(!parseAmountInputPattern.matcher(amountAsStr).matches()) {
            throw new NumberFormatException();
        }

        // Dots become commas so that both accepted separators reach the parser as its comma
        // decimal separator.
        String input = amountAsStr.trim().replace(".", ",");

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');

        // Example: "12.50" becomes "12,50" and parses to a BigDecimal of value 12.5.
        // setParseBigDecimal keeps the digits exact instead of going through double, and the cast
        // below is valid only because of that flag.
        DecimalFormat df = new DecimalFormat("#,00", symbols);
        df.setParseBigDecimal(true);

        try {
            return (BigDecimal) df.parse(input);
        } catch(ParseException ex) {
            throw new NumberFormatException();
        }
    }

    private CurrencyFormatUtils() {
    }

}
