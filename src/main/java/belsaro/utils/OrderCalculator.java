/*
 * Computes an order's total and stores it with setSum. For each position it multiplies the unit
 * price, reduced by an optional discount fraction, by the quantity and adds the result to a
 * BigDecimal sum. A number that fails to parse aborts the whole calculation with the checked
 * CalculationFailedException, and the order's sum is then left unchanged.
 */
package belsaro.utils;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.List;

import belsaro.database.data.Order;
import belsaro.database.data.Position;

public class OrderCalculator {

    public static class CalculationFailedException extends Exception {

        public CalculationFailedException(Throwable cause) {
            super(cause);
        }

    }

    public void calculateValue(Order order) throws CalculationFailedException {
        try {
            BigDecimal value = BigDecimal.ZERO;
            List<Position> positions = order.getPositionen();
            for(Position position : positions) {
                String mengeStr = position.getMenge();
                String einzelpreis = position.getEinzelpreis();
                String positionsrabatt = position.getCustomPreis();

                int menge = Integer.parseInt(mengeStr);
                // The unit price may use a comma decimal and passes through double, so "19,99"
                // becomes 19.99.
                BigDecimal preis = BigDecimal.valueOf(Double.parseDouble(einzelpreis.replace(",", ".")));

                if(!Strings.isNullOrEmpty(positionsrabatt)) {
                    double discount = Double.parseDouble(positionsrabatt);
                    System.out.println("discount = " + discount);
                    // The discount is a fraction of the price: price 10.00 with discount "0.1"
                    // becomes 10.00 − 1.000 = 9.000 per unit, and a discount of 1 brings the price
                    // to zero.
                    preis = preis.subtract(BigDecimal.valueOf(discount).multiply(preis));
                }

                // Example: quantity "3" at 9.000 adds 27.000 to the running total.
                value = value.add(preis.multiply(BigDecimal.valueOf(menge)));
            }
            order.setSum(value);
        } catch(NumberFormatException e) {
            throw new CalculationFailedException(e);
        }
    }

}
