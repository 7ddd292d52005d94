package belsaro.http.handler.orders;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.IPositionDao;
import belsaro.database.data.Order;
import belsaro.database.data.OrderFactory;
import belsaro.database.data.Position;
import belsaro.database.data.PositionFactory;
import belsaro.dataexport.OrderExporter;
import belsaro.exceptions.OperationFailedException;
import belsaro.http.handler.orders.formatadapters.OrderFormatAdapter;
import belsaro.http.handler.orders.formatadapters.PositionFormatAdapter;
import belsaro.utils.OrderCalculator;

import rx.Observable;
import rx.Subscriber;

/**
 * This class imports orders.
 */
public class ImportExecutor {
    private IOrderDao orderDao;
    private ApplicationPreferences applicationPreferences;
    private OrderFactory orderFactory;
    private OrderCalculator orderCalculator;
    private IPositionDao positionDao;
    private OrderExporter orderExporter;


    @Inject
    public ImportExecutor(
            ApplicationPreferences applicationPreferences,
            IOrderDao orderDao,
            IPositionDao positionDao,
            OrderCalculator orderCalculator,
            OrderFactory orderFactory,
            OrderExporter orderExporter)
    {
        this.applicationPreferences = applicationPreferences;
        this.orderDao = orderDao;
        this.orderFactory = orderFactory;
        this.orderCalculator = orderCalculator;
        this.positionDao = positionDao;
        this.orderExporter = orderExporter;
    }


    /**
     * Executes the import process for the given order data.
     *
     * @param orderData {@link String} representation of the order data that should be imported.
     * @return {@link Observable} A list of orders that have been imported, as the first value from the
     *         observable.
     */
    public Observable<List<Order>> execute(final String orderData) {
        return Observable.create(
                new Observable.OnSubscribe<List<Order>>() {
                    @Override
                    public void call(Subscriber<? super List<Order>> subscriber) {
                        final JSONObject orders = new JSONObject(orderData);
                        if (!orders.has("belege")) {
                            // no orders available, so do nothing
                            subscriber.onCompleted();
                            return;
                        }

                        final JSONArray ordersArray = orders.getJSONArray("belege");

                        try {
                            // import data
                            final List<Order> importedOrders = importData(ordersArray);

                            // write order data to transaction log
                            writeOrderDataToTransactionLog(orderData, false);

                            subscriber.onNext(importedOrders);

                        } catch (OperationFailedException e) {
                            // failed to import order data
                            writeOrderDataToTransactionLog(orderData, true);

                            subscriber.onError(e);
                            return;
                        }

                        subscriber.onCompleted();
                    }
                });
    }


    /**
     * Recieves a order and position JSON objects and imports the data into the database.
     *
     * @param orders JSONArray object containing {@link JSONObject}s. Each {@link JSONObject} represents one
     *               Order.
     */
    List<Order> importData(@NotNull final JSONArray orders) throws OperationFailedException
    {
        // list with order objects
        List<Map<String, String>> orderObjects = new ArrayList<>();

        // list with position objects
        List<Map<String, String>> positionObjects = new ArrayList<>();

        // collect all orders and positions
        for (int orderIndex = 0; orderIndex < orders.length(); orderIndex++) {
            JSONObject jsonObject = orders.getJSONObject(orderIndex);

            // process order data
            Map<String, String> orderMap = new OrderFormatAdapter().convert(jsonObject);

            // add incrementing order number
            orderMap.put("laufnummer", String.valueOf(applicationPreferences.getNextOrderNumber()));

            orderObjects.add(orderMap);

            // check if the current order has any positions
            if (jsonObject.has("pos")) {
                JSONArray positionen = jsonObject.getJSONArray("pos");

                for (int positionIndex = 0; positionIndex < positionen.length(); positionIndex++) {
                    JSONObject position = positionen.getJSONObject(positionIndex);

                    if (position.has("bNr")) {
                        // process position data
                        Map<String, String> posMap = new PositionFormatAdapter().convert(position);

                        // full article number is taken from the article number
                        posMap.put("vollstaendigeArtikelnummer", posMap.get("artikelnummer"));

                        positionObjects.add(posMap);
                    }
                }
            }
        }

        // process position data
        // build position objects from data
        List<Position> positionen = new ArrayList<>(positionObjects.size());
        for (Map<String, String> positionObject : positionObjects) {
            positionen.add(PositionFactory.create(positionObject));
        }

        // build order objects from data
        List<Order> importedOrders = new ArrayList<>();
        for (Map<String, String> orderMap : orderObjects) {
            Order order = orderFactory.create(orderMap);

            // set positions to orders
            for (Position position : positionen) {
                if (position.getGehoertZuBelegId().equals(order.getBelegnummer())) {                // replace gehoertZuBelegId with laufnummer
                    Integer laufnr = order.getLaufnummer();
                    position.setGehoertZuBelegId(laufnr != null ? String.valueOf(laufnr) : "");

                    // update position date, if null
                    if (Strings.isNullOrEmpty(position.getLieferdatum())) {
                        position.setLieferdatum(order.getLieferdatum());
                    }

                    order.getPositionen().add(position);
                }
            }

            // check if the current order is stored in the database (checking by order date)
            if (!doesOrderAlreadyExist(order)) {
                // save order and position data to database
                // this may trigger the export of the order if enabled
                saveAndExportOrder(order);

                importedOrders.add(order);
            }
        }

        // import successful!
        applicationPreferences.getConfig().setProperty("import_in_progress", false);

        return importedOrders;
    }

    private void saveAndExportOrder(Order order) throws OperationFailedException
    {
        try {
            orderCalculator.calculateValue(order);
        } catch (OrderCalculator.CalculationFailedException e) {
            // failed to calculate total order value
            // ignore this
            order.setSum(null);
        }

        // store order and position into the database
        orderDao.save(order);

        // save positions
        for (Position position : order.getPositionen()) {
            positionDao.saveAndUpdateLagerbestand(position);
        }

        // export order data
        orderExporter.exportOrder(order, false);
    }

    private void writeOrderDataToTransactionLog(String orderData, boolean importFailure)
    {
        // currently does nothing, no transaction log is written
    }

    boolean doesOrderAlreadyExist(Order order) throws OperationFailedException {
        // load orders from database and compare the orders by their field values

        List<Order> similarOrders = orderDao.getByCriteria(null, null, null, null,
                order.getErfasstVonZeit(), order.getErfasstBisZeit());

        // compare orders by their field values
        boolean alreadyExists = false;
        for (Order similarOrder : similarOrders) {
            if (order.equals(similarOrder)) {
                alreadyExists = true;
            }
        }

        return alreadyExists;
    }

}
