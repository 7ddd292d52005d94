/*
 * Converts discounts between a stored fraction such as "0,15" and a percentage text such as "15",
 * both written with a comma decimal separator. Fraction-to-percent goes through float and a shared
 * DecimalFormat; percent-to-fraction uses exact BigDecimal division. Unparsable input yields "0"
 * in both directions.
 */
package belsaro.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class RabattUtils {

    private static final DecimalFormat discountDecimalFormat;

    static {
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');

        // Prints up to two fraction digits with none forced, so 15.0 prints "15" and "0,125"
        // prints "12,5". The format is shared static state, and DecimalFormat is not thread-safe.
        discountDecimalFormat = new DecimalFormat("##.##");
        discountDecimalFormat.setGroupingUsed(false);
        discountDecimalFormat.setDecimalFormatSymbols(symbols);
    }

    public static String convertRabattToPercent(String rabatt) {
        if(rabatt == null) {
            return "0";
        }

        try {
            final float rabattValue = Float.parseFloat(rabatt.replace(",", ".")) * 100;
            return discountDecimalFormat.format(rabattValue);
        } catch(NumberFormatException ex) {
            return "0";
        }
    }

    public static String convertPercentToRabatt(String rabatt) {
        String input = rabatt;
        if(input.endsWith("%")) {
            // Only a trailing percent sign is removed, so "12,5 %" becomes "12,5 " before the
            // trim.
            input = input.substring(0, input.lastIndexOf("%"));
        }

        input = input.trim().replace(",", ".");

        try {
            BigDecimal bd = new BigDecimal(input);
            // Division by 100 is exact for any decimal, so "12,5" yields 0.125 and is returned as
            // "0,125".
            bd = bd.divide(new BigDecimal("100"));

            return bd.toPlainString().replace(".", ",");
        } catch(NumberFormatException ex) {
            return "0";
        }
    }

}
