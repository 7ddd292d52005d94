/*
 * Builds the data for a PDF list of single orders sorted by value, largest first. It has the same
 * per-order vertreternummern and the same three totals as the by-date list. getOrders loads and
 * filters the orders in the same way. It then fills in missing sums through OrderValueComparator,
 * which both calculates and compares. Because the sums are written into the orders before
 * onCreateModel computes the totals, the calculated values are included in "sum", "totalDicount"
 * and "sumWithDiscount".
 */
package belsaro.documents.pdf.statistiken;

import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.data.Customer;
import belsaro.database.data.Order;
import belsaro.database.exceptions.NoResultException;
import belsaro.documents.pdf.HtmlTemplatedPdfDocument;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.OrderCalculator;

public class AuftragslisteByValue extends HtmlTemplatedPdfDocument {

    private ICustomerDao customerDao;
    private IOrderDao orderDao;
    private Date fromFilter;
    private Date untilFilter;
    private String employeeNumberFilter;

    /**
     * Creates a new instance of AuftragslisteByValue
     *
     * @param outputFile
     * @param orderDao
     * @param customerDao
     */
    @Inject
    public AuftragslisteByValue(@Assisted File outputFile, IOrderDao orderDao, ICustomerDao customerDao) {
        super("templates/pdf/AuftragslisteByValue.ftl", outputFile);

        this.orderDao = orderDao;
        this.customerDao = customerDao;
    }

    @Override
    protected Map<String, Object> onCreateModel() {
        Map<String, Object> model = new HashMap<String, Object>();

        model.put("created_timestamp", new Date());
        List<Order> orders = getOrders();
        model.put("orders", orders);
        // Looks up each order's customer again. The result lines up index by index with the sorted
        // orders list.
        List<String> vertreternummern = getVertreternummern(orders);
        model.put("vertreternummern", vertreternummern);
        model.put("sum", calculateSum(orders));
        // The key is written "totalDicount", and the template has to use that exact spelling.
        model.put("totalDicount", calculateTotalDiscount(orders));
        model.put("sumWithDiscount", calculateSumWithDiscount(orders));
        return model;
    }

    private BigDecimal calculateSum(List<Order> orders) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order order : orders) {
            if (order.getSum() != null) {
                sum = sum.add(order.getSum());
            }
        }

        return sum;
    }

    /**
     * The rebate text is read with a comma turned into a point and multiplied by the sum. For
     * example, "0,1" on a sum of 50 gives 5.0. Unparseable text throws NumberFormatException and
     * aborts building the model.
     */
    private BigDecimal calculateTotalDiscount(List<Order> orders) {
        BigDecimal sumDiscount = BigDecimal.ZERO;
        for (Order order : orders) {
            if (order.getSum() != null) {
                String belegrabatt = order.getBelegrabatt();
                if (belegrabatt != null) {
                    BigDecimal discount = new BigDecimal(belegrabatt.replace(",", "."))
                            .multiply(order.getSum());
                    sumDiscount = sumDiscount.add(discount);
                }
            }
        }

        return sumDiscount;
    }

    /**
     * Each order adds its sum minus its discount, for example 50 - 5.0 = 45.0. Orders without a
     * rebate add their full sum, and orders whose sum stayed null add nothing.
     */
    private BigDecimal calculateSumWithDiscount(List<Order> orders) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order order : orders) {
            if (order.getSum() != null) {
                String belegrabatt = order.getBelegrabatt();
                if (belegrabatt != null) {
                    BigDecimal discount = new BigDecimal(belegrabatt.replace(",", "."))
                            .multiply(order.getSum());
                    sum = sum.add(order.getSum().subtract(discount));
                } else {
                    sum = sum.add(order.getSum());
                }
            }
        }
        return sum;
    }

    private List<String> getVertreternummern(List<Order> orders) {
        List<String> result = new ArrayList<String>(orders.size());
        for (Order order : orders) {
            result.add(getVertreternummer(order));
        }

        return result;
    }

    public void addEmployeeNumberFilter(String employeeNumber) {
        this.employeeNumberFilter = employeeNumber;
    }

    /**
     * The until date becomes 23:59:59 of its day in the default time zone and must not be null.
     * from is stored unchanged.
     */
    public void addDateRangeFilter(Date from, Date until) {
        //apply offset of 23:59:59
        Calendar untilCal = Calendar.getInstance();
        untilCal.setTime(until);
        untilCal.set(Calendar.HOUR_OF_DAY, 23);
        untilCal.set(Calendar.MINUTE, 59);
        untilCal.set(Calendar.SECOND, 59);

        this.fromFilter = from;
        this.untilFilter = untilCal.getTime();
    }

    private List<Order> getOrders() {
        try {
            List<Order> orders;

            // If only the employee filter is set, the DAO is still queried by criteria, with both
            // dates null.
            if (fromFilter == null && untilFilter == null && employeeNumberFilter == null) {
                orders = orderDao.getAll();
            } else {
                orders = orderDao.getByCriteria(
                        null,
                        null,
                        null,
                        null,
                        fromFilter,
                        untilFilter);
            }

            // apply employee filter if needed
            if (employeeNumberFilter != null) {
                Iterator<Order> it = orders.iterator();
                while (it.hasNext()) {
                    Order order = it.next();

                    String vertreternummer = getVertreternummer(order);
                    // A missing vertreternummer is compared as an empty string, so such orders are
                    // removed unless the filter is empty.
                    if (!Strings.nullToEmpty(vertreternummer).equals(employeeNumberFilter)) {
                        it.remove();
                    }
                }
            }

            // Missing sums are filled in before sorting, also for a list with a single order,
            // which the sort never compares.
            OrderValueComparator comparator = new OrderValueComparator();
            for (Order order : orders) {
                comparator.calculateMissingSum(order);
            }
            Collections.sort(orders, comparator);

            return orders;

        } catch (OperationFailedException e) {
            throw new IllegalStateException("Loading orders failed", e);
        }
    }

    /**
     * Returns null when the customer DAO throws either exception.
     */
    private String getVertreternummer(Order order) {
        try {
            Customer customer = customerDao.loadCustomerByKundennummer(order.getKundennummer());
            return customer.getVertreternummer();
        } catch (OperationFailedException | NoResultException e) {
            return null;
        }
    }

    /**
     * Sorts by descending value and writes calculated sums back into the orders it compares. Orders
     * whose sum stays missing sort last.
     */
    private static class OrderValueComparator implements Comparator<Order> {

        /**
         * Created once per comparator and used for every order the comparator fills in.
         */
        private OrderCalculator orderCalculator;

        public OrderValueComparator() {
            orderCalculator = new OrderCalculator();
        }

        @Override
        public int compare(Order o1, Order o2) {
            // Every order taking part in a comparison is checked again. An order whose sum is
            // still null or zero is recalculated each time it is compared.
            calculateMissingSum(o2);
            calculateMissingSum(o1);
            // A sum may still be null if calculateValue did not set it.
            return compareSums(o1, o2);
        }

        void calculateMissingSum(Order order) {
            try {
                // BigDecimal.equals also compares scale, so a stored 0.00 does not count as
                // missing and is not recalculated.
                if (order.getSum() == null || order.getSum().equals(BigDecimal.ZERO)) {
                    orderCalculator.calculateValue(order);
                }
            } catch (OrderCalculator.CalculationFailedException e) {
                // the order keeps its sum and is compared as it is
            }
        }

        private static int compareSums(Order o1, Order o2) {
            if (o1.getSum() == null || o2.getSum() == null) {
                // Example: if o1 has a null sum and o2 has 100, the result is 1 and o1 goes after
                // o2. If both sums are null, the result is 0.
                return o1.getSum() == null ? (o2.getSum() == null ? 0 : 1) : -1;
            }
            // Descending by value: for sums of 500 and 120, 500 comes first.
            return o2.getSum().compareTo(o1.getSum());
        }
    }
}
