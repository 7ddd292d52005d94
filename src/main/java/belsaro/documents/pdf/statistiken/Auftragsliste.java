/*
 * Builds the data for a PDF order list grouped by employee number. onCreateModel calls getEntries,
 * which loads orders (all of them, or those within the range set by addDateRangeFilter) and fills
 * in missing sums with OrderCalculator. It then groups the orders by the vertreternummer of each
 * order's customer and narrows the groups to the employee filter if one is set. Each group is
 * wrapped in an Entry, and the entries are sorted by the current Ordering. The filters are
 * instance state, so they must be set before the model is built. Each Entry computes its total,
 * its per-order vertreternummern and its per-order position counts in its constructor.
 */
package belsaro.documents.pdf.statistiken;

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
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.Session;

import belsaro.database.HibernateUtil;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.data.Customer;
import belsaro.database.data.Order;
import belsaro.database.exceptions.NoResultException;
import belsaro.documents.pdf.HtmlTemplatedPdfDocument;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.OrderCalculator;

public class Auftragsliste extends HtmlTemplatedPdfDocument {

    /**
     * Example: keys "7" and "12" compare as 7 < 12, so "7" comes first. "7" against "A1" returns
     * -1, so the numeric key comes first. Two non-numeric keys fall back to String.compareTo.
     */
    private static final Comparator<Entry> ENTRY_NUMBERCOMPARATOR = new Comparator<Entry>() {
        @Override
        public int compare(Entry o1, Entry o2) {
            if (o1 == null || o2 == null) {
                throw new NullPointerException();
            }

            // Numeric employee numbers are compared as integers and come before non-numeric ones,
            // which are compared as strings.
            Integer num1 = parseEmployeeNumber(o1.getEmployeeNumber());
            Integer num2 = parseEmployeeNumber(o2.getEmployeeNumber());
            if (num1 != null && num2 != null) {
                return num1.compareTo(num2);
            }
            if (num1 != null) {
                return -1;
            }
            if (num2 != null) {
                return 1;
            }
            return o1.getEmployeeNumber().compareTo(o2.getEmployeeNumber());
        }
    };

    /**
     * Returns null whenever Integer.valueOf rejects the text, such as "A1" or a number beyond the
     * int range. The comparator then treats that key as non-numeric.
     */
    private static Integer parseEmployeeNumber(String employeeNumber) {
        try {
            return Integer.valueOf(employeeNumber);
        } catch (NumberFormatException e) {
            return null;
        }
    }
    /**
     * Sorts by total in descending order because sum2 is compared to sum1. A total of 300
     * therefore comes before 120. Totals are never null, since every Entry starts its total at
     * zero.
     */
    private static final Comparator<Entry> ENTRY_VALUECOMPARATOR = new Comparator<Entry>() {
        @Override
        public int compare(Entry o1, Entry o2) {
            if (o1 == null || o2 == null) {
                throw new NullPointerException();
            }

            BigDecimal sum1 = o1.getTotal();
            BigDecimal sum2 = o2.getTotal();

            return sum2.compareTo(sum1);
        }
    };

    /**
     * Pairs each sort order with the German label that onCreateModel places in the model as
     * "sorting_description".
     */
    public static enum Ordering {

        EMPLOYEENUMBER(ENTRY_NUMBERCOMPARATOR, "Mitarbeiternummer"), TOTAL_VALUE(ENTRY_VALUECOMPARATOR, "Auftragswert");
        private Comparator comparator;
        private String description;

        private Ordering(Comparator comparator, String description) {
            this.comparator = comparator;
            this.description = description;
        }

        public Comparator getComparator() {
            return comparator;
        }

        public String getDescription() {
            return description;
        }
    }
    /**
     * Defaults to employee-number order. Nothing in this class reassigns it, so getEntries always
     * sorts by employee number.
     */
    private Ordering ordering = Ordering.EMPLOYEENUMBER;
    private ICustomerDao customerDao;
    private IOrderDao orderDao;
    private Date fromFilter;
    private Date untilFilter;
    private String employeeNumberFilter;

    /**
     * Creates a new instance of Auftragsliste
     *
     * @param outputFile
     * @param orderDao
     * @param customerDao
     */
    @Inject
    public Auftragsliste(@Assisted File outputFile, IOrderDao orderDao, ICustomerDao customerDao) {
        super("templates/pdf/Auftragsliste.ftl", outputFile);

        this.orderDao = orderDao;
        this.customerDao = customerDao;
    }

    @Override
    protected Map<String, Object> onCreateModel() {
        Map<String, Object> model = new HashMap<String, Object>();

        model.put("created_timestamp", new Date());

        List<Entry> entries = getEntries();
        model.put("entries", entries);
        // The sum is built from the filtered entries only. Orders without a resolvable
        // vertreternummer belong to no entry and are therefore left out of it.
        model.put("sum", calculateSum(entries));
        model.put("sorting_description", ordering.getDescription());
        return model;
    }

    private BigDecimal calculateSum(List<Entry> entries) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Entry entry : entries) {
            sum = sum.add(entry.getTotal());
        }

        return sum;
    }

    /**
     * The value is stored as given. getOrdersGroupedByEmployees matches it exactly against the
     * group keys, so "007" does not find a group keyed "7".
     */
    public void addEmployeeNumberFilter(String employeeNumber) {
        this.employeeNumberFilter = employeeNumber;
    }

    /**
     * The until date is moved to 23:59:59 of its own day in the default time zone, so the whole
     * last day is included; its milliseconds are left as they were. until must not be null,
     * because Calendar.setTime reads it. from is stored unchanged.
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

    private List<Entry> getEntries() {
        Map<String, List<Order>> ordersByEmployees = getOrdersGroupedByEmployees();

        // The map is a HashMap, so its keys come out in no fixed order. The sort below sets the
        // final order.
        List<Entry> entries = new ArrayList<Entry>(ordersByEmployees.size());
        for (String key : ordersByEmployees.keySet()) {
            Entry entry = new Entry(key, ordersByEmployees.get(key));
            entries.add(entry);
        }

        Collections.sort(entries, ordering.getComparator());
        return entries;
    }

    /**
     * One report row per employee number, holding that employee's orders. The constructor does all
     * lookups eagerly, including a DAO call and a Hibernate session for each order.
     */
    public class Entry {

        private String employeeNumber;
        private List<Order> orders;
        private List<String> vertreternummern;
        private BigDecimal total;
        private List<String> positionensize;

        public Entry(String employeeNumber, List<Order> orders) {
            this.employeeNumber = employeeNumber;
            this.orders = orders;

            // Calculate the total of all orders
            BigDecimal total = new BigDecimal("0");
            for (Order order : this.orders) {
                BigDecimal orderSum = order.getSum();
                if (orderSum != null) {
                    total = total.add(orderSum);
                }
            }

            this.total = total;
            // Looks up the vertreternummer again through the customer DAO, one call per order,
            // keeping the same order as the orders list.
            this.vertreternummern = new ArrayList<String>(orders.size());
            for (Order order : orders) {
                this.vertreternummern.add(getVertreternummer(order));
            }
            // Counts positions per order in a separate session each time. If loading fails,
            // null is added for that order, so the counts stay in line with orders.
            this.positionensize = new ArrayList<String>(orders.size());
            for (Order order : orders) {
                Session session = null;
                try {
                    session = HibernateUtil.getSessionFactory().openSession();
                    // The order is reloaded by id in a fresh session so its positions collection
                    // can be initialized while that session is open. Only the count is kept,
                    // stored as text.
                    order = session.load(Order.class, order.getId());
                    Hibernate.initialize(order.getPositionen());
                    this.positionensize.add(Integer.toString(order.getPositionen().size()));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.positionensize.add(null);
                } finally {
                    if (session != null && session.isOpen()) {
                        session.close();
                    }
                }
            }

        }

        public List<Order> getOrders() {
            return orders;
        }

        public String getEmployeeNumber() {
            return employeeNumber;
        }

        public BigDecimal getTotal() {
            return total;
        }

        public List<String> getVertreternummern() {
            return vertreternummern;
        }

        public List<String> getPositionensize() {
            return positionensize;
        }
    }

    private Map<String, List<Order>> getOrdersGroupedByEmployees() {
        try {
            // Load the orders, restricted to the date range if one is set

            List<Order> loadedOrders;

            // Both dates are null only when addDateRangeFilter was never called, because that
            // method sets both of them.
            if (fromFilter == null && untilFilter == null) {
                loadedOrders = orderDao.getAll();
            } else {
                // Only the date bounds are passed to the DAO. The employee filter is applied after
                // grouping.
                loadedOrders = orderDao.getByCriteria(
                        null,
                        null,
                        null,
                        null,
                        fromFilter,
                        untilFilter);
            }

            OrderCalculator orderCalculator = new OrderCalculator();

            for (Order order : loadedOrders) {

                try {
                    // An order is recalculated only when its sum is null or equal to
                    // BigDecimal.ZERO. BigDecimal.equals also compares scale, so a stored 0.00 is
                    // not equal and is left as it is.
                    if (order.getSum() == null || order.getSum().equals(BigDecimal.ZERO)) {
                        orderCalculator.calculateValue(order);
                    }
                } catch (OrderCalculator.CalculationFailedException e) {
                    // A failed calculation sets the sum to zero, so the order still counts in its
                    // group's total, adding nothing.
                    order.setSum(BigDecimal.ZERO);
                }
            }

            // Group the orders to the vertreternummern
            // i. e. map it to a list of orders belonging to a vertreternummer
            Map<String, List<Order>> orderListByVertreternummer =
                    new HashMap<String, List<Order>>();

            for (Order order : loadedOrders) {
                String vertreternr = getVertreternummer(order);
                // Orders whose customer lookup failed, or whose customer has a null
                // vertreternummer, are left out of every group.
                if (vertreternr != null) {
                    List<Order> orderList = orderListByVertreternummer.get(vertreternr);
                    if (orderList == null) {
                        orderList = new ArrayList<Order>();
                        orderListByVertreternummer.put(vertreternr, orderList);
                    }

                    orderList.add(order);
                }
            }

            // apply employee number filter if any
            if (employeeNumberFilter == null) {
                return orderListByVertreternummer;
            } else {
                // With a filter set, the result holds only the filter key, and only if grouping
                // found orders for it.
                Map<String, List<Order>> result = new HashMap<String, List<Order>>();
                if (orderListByVertreternummer.containsKey(employeeNumberFilter)) {
                    result.put(employeeNumberFilter, orderListByVertreternummer.get(employeeNumberFilter));
                }

                return result;
            }
        } catch (OperationFailedException e) {
            // A DAO failure aborts the report instead of producing an empty one.
            throw new RuntimeException("Orders could not be loaded", e);
        }
    }

    /**
     * Returns null when the customer DAO throws either exception, so the caller skips or records
     * such orders without aborting.
     */
    private String getVertreternummer(Order order) {
        try {
            Customer customer = customerDao.loadCustomerByKundennummer(order.getKundennummer());
            return customer.getVertreternummer();

        } catch (OperationFailedException | NoResultException e) {
            return null;
        }
    }
}
