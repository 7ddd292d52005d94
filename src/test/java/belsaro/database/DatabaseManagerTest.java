/*
 * Checks on H2 and MariaDB that DatabaseManager.maintain builds the whole schema from nothing and
 * can run the upgrades again over filled tables. The test drops every table it finds and lets
 * maintain create them. It then saves one order and one position through Hibernate and marks the
 * database as version 1. Finally it runs maintain twice and reads the rows back through the DAOs
 * and through the order's position collection.
 */
package belsaro.database;

import com.google.inject.Injector;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Tag;

import belsaro.ApplicationProperties;
import belsaro.TestDatabase;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.IPositionDao;
import belsaro.database.dao.IPropertiesDao;
import belsaro.database.data.Order;
import belsaro.database.data.OrderFactory;
import belsaro.database.data.Position;
import belsaro.database.data.PositionFactory;
import belsaro.database.tables.Table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Tag("mysql")
class DatabaseManagerTest
{
    /**
     * A fresh database gets every table at the newest version. Running every upgrade again over it
     * (as for a database stored at version 1) succeeds and keeps its rows; an order and its position
     * read back through the Hibernate mapping.
     */
    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void maintainCreatesEveryTableAndUpgradesKeepTheData(String databaseType) throws Exception
    {
        // TestDatabase.create skips the case when -Dtest.db names the other database, so each run
        // checks only one of the two parameters.
        Injector injector = TestDatabase.create(databaseType);
        DatabaseManager databaseManager = injector.getInstance(DatabaseManager.class);
        IPropertiesDao propertiesDao = injector.getInstance(IPropertiesDao.class);
        String newest = String.valueOf(injector.getInstance(ApplicationProperties.class).getMostRecentDatabaseSchema());
        DatabaseModule.TableSet tables = injector.getInstance(DatabaseModule.TableSet.class);
        // Dropping only the tables that are present leaves an empty schema, so the next maintain
        // run starts as on a new installation.
        for (Table table : tables)
        {
            if (table.exists())
            {
                table.drop();
            }
        }

        databaseManager.maintain();
        for (Table table : tables)
        {
            assertTrue(table.exists(), table.getName());
        }
        // The version is stored as text in the properties table, which is why the newest schema
        // number is compared through String.valueOf.
        assertEquals(newest, propertiesDao.get("database_version"));

        Long orderId = saveOrderWithPosition(injector);
        // Setting the stored version back to 1 makes the next run apply the upgrades again over
        // tables that already hold data. The second run then starts from the newest version.
        propertiesDao.set("database_version", "1");
        databaseManager.maintain();
        databaseManager.maintain();

        assertEquals(newest, propertiesDao.get("database_version"));
        assertEquals("B-1", injector.getInstance(IOrderDao.class).getUnexportedOrders().get(0).getBelegnummer());
        // The lookup key 7 is the gehoertZuBelegId the helper gave the position, and it equals the
        // order's laufnummer.
        assertEquals("A-1", injector.getInstance(IPositionDao.class).findByBelegId("7").getArtikelnummer());
        try (Session session = injector.getInstance(SessionFactory.class).openSession())
        {
            assertEquals(1, session.get(Order.class, orderId).getPositionen().size());
        }
    }

    /**
     * Saves through a SessionFactory of the injector (hibernate.cfg.xml on the injected DataSource).
     */
    private Long saveOrderWithPosition(Injector injector) throws Exception
    {
        // Only these fields are set; the factories take string maps, with the capture start
        // written as an ISO date-time.
        Map<String, String> orderMap = new HashMap<>();
        orderMap.put("laufnummer", "7");
        orderMap.put("belegnummer", "B-1");
        orderMap.put("erfasstVonZeit", "2024-03-01T10:00:00");
        Order order = injector.getInstance(OrderFactory.class).create(orderMap);
        Map<String, String> positionMap = new HashMap<>();
        positionMap.put("gehoertZuBelegId", "7");
        positionMap.put("artikelnummer", "A-1");
        Position position = PositionFactory.create(positionMap);

        try (Session session = injector.getInstance(SessionFactory.class).openSession())
        {
            // Order and position are committed in one transaction. Hibernate sets the generated id
            // on the order when it is saved, so the id can still be returned after the session has
            // closed.
            session.beginTransaction();
            session.save(order);
            session.save(position);
            session.getTransaction().commit();
        }
        return order.getId();
    }
}
