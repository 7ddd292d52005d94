/*
 * Exercises each DAO against a real database: a subclass picks H2 or MariaDB, the schema is built
 * once for the class, and every test starts from emptied tables. Each test saves rows through one
 * or more DAOs and checks the round trip, the upsert behaviour of repeated saves, the date-range
 * and criteria lookups, and what a lookup of a missing key returns or throws. Date ranges take
 * HOUR_AGO as their start and null as their end, and the assertions expect the rows saved during
 * the test to fall inside them.
 */
package belsaro.database.dao;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Injector;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import belsaro.TestDatabase;
import belsaro.database.DatabaseModule;
import belsaro.database.HibernateUtil;
import belsaro.database.data.Article;
import belsaro.database.data.Customer;
import belsaro.database.data.Device;
import belsaro.database.data.IGPreis;
import belsaro.database.data.IGRabatt;
import belsaro.database.data.NotDelivered;
import belsaro.database.data.OpenPosition;
import belsaro.database.data.Order;
import belsaro.database.data.Position;
import belsaro.database.data.Price;
import belsaro.database.data.User;
import belsaro.database.data.VolumeOfSales;
import belsaro.database.exceptions.EntryAlreadyExistsException;
import belsaro.database.exceptions.NoResultException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Saves and loads through every DAO of the injector, with the lookups the jobs use, on the database
 * of the subclass (DaoH2Test, DaoMysqlTest). HibernateUtil binds to the first database of the JVM,
 * so each subclass needs a JVM of its own.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class DaoTest
{
    /**
     * Computed once when the class loads, so it stays an hour before every test of the run; dates
     * set to it or later lie within ranges that start here.
     */
    private static final Date HOUR_AGO = new Date(System.currentTimeMillis() - 3600_000L);
    private Injector injector;

    abstract String database();

    /**
     * The PER_CLASS lifecycle lets this non-static method run once and keep the injector in an
     * instance field that all tests share.
     */
    @BeforeAll
    void createDatabase() throws Exception
    {
        injector = TestDatabase.create(database());
    }

    /**
     * Clearing before each test keeps counts such as loadAll().size() independent of the order the
     * tests run in.
     */
    @BeforeEach
    void clear() throws Exception
    {
        TestDatabase.clear(injector);
    }

    private <T> T dao(Class<T> type)
    {
        return injector.getInstance(type);
    }

    @Test
    void articlesAreUpsertedAndFoundByDateAndNumber() throws Exception
    {
        IArticleDao dao = dao(IArticleDao.class);
        // The 123 milliseconds let the equality check below show that the date keeps its
        // millisecond part through the database.
        Date von = new Date(1700000000123L);
        dao.saveArticle(new Article.Builder("A1", "R").setBezeichnung1deutsch("Schraube").setPreis1(new BigDecimal("1.25"))
                .setAktionVonDatum(von).setLagerbestand(10).setSerien(ImmutableSet.of("S1", "S2"))
                .setStuecklistennummern(ImmutableSet.of(7)).build());
        dao.saveBatch(new Article.Builder("A2", "R").setBezeichnung1deutsch("Mutter").build());

        Article a1 = dao.loadArticleByArtikelnummer("A1");
        assertEquals(von, a1.getAktionVonDatum());
        assertNull(a1.getAktionBisDatum());
        // BigDecimal.equals also compares scale, so a column that returns 1.2500 becomes 1.25
        // after stripTrailingZeros and then matches.
        assertEquals(new BigDecimal("1.25"), a1.getPreis1().stripTrailingZeros());
        assertEquals(ImmutableSet.of("S1", "S2"), a1.getSerien());
        assertEquals(ImmutableSet.of(7), a1.getStuecklistennummern());

        // Saving the loaded article again updates its row instead of adding one: the count stays
        // 2, and the serial numbers saved with it are still there.
        a1.setLagerbestand(4);
        dao.saveBatch(a1);
        Article again = dao.loadArticleByArtikelnummer("A1");
        assertEquals(4, again.getLagerbestand());
        assertEquals(ImmutableSet.of("S1", "S2"), again.getSerien());
        assertEquals(2, dao.loadAll().size());
        assertEquals(2, dao.loadArticlesInDateRange(HOUR_AGO, null).size());
        assertEquals("Mutter", dao.loadDescriptions(Collections.singleton("A2")).get("A2"));
    }

    @Test
    void customersAreFoundByDateAndCriteria() throws Exception
    {
        ICustomerDao dao = dao(ICustomerDao.class);
        dao.saveBatch(new Customer.Builder("K1").setName1("Meier").setVertreternummer("V1").setVertreterTelefon("0123")
                        .setPreisgruppe(new Customer.Preisgruppe(3)).setRabatt1(new BigDecimal("2.50")).build(),
                new Customer.Builder("K2").setName1("Schulz").setVertreternummer("V2").build());

        Customer k1 = dao.loadCustomerByKundennummer("K1");
        assertEquals("0123", k1.getVertreterTelefon());
        assertEquals("V1", k1.getVertreternummer());
        assertEquals(3, k1.getPreisgruppe().getValue());
        // compareTo ignores scale, so the saved 2.50 and 2.5 compare equal where equals would not.
        assertEquals(0, new BigDecimal("2.5").compareTo(k1.getRabatt1()));
        assertEquals(2, dao.loadCustomersInDateRange(HOUR_AGO, null).size());
        // Only the set of representative numbers is given, so only K2 with V2 matches.
        assertEquals(1, dao.loadCustomersByCriteria(null, null, ImmutableSet.of("V2"), null, null).size());
        assertNull(dao.loadCustomerByKundennummer("K2").getPreisgruppe(), "a customer without price group keeps none");
    }

    @Test
    void usersAreFoundByEmailAndNotSavedTwice() throws Exception
    {
        IUserDao dao = dao(IUserDao.class);
        dao.saveUser(new User("K1", "a@example.org"), "geheim");
        dao.saveUser(new User("K2", "b@example.org"), "anders");

        assertEquals("K1", dao.findUserByEmail("a@example.org").getKundennummer());
        // A second user with the same email is refused, and an unknown email throws instead of
        // returning null.
        assertThrows(EntryAlreadyExistsException.class, () -> dao.saveUser(new User("K3", "a@example.org"), "x"));
        assertThrows(NoResultException.class, () -> dao.findUserByEmail("c@example.org"));
    }

    @Test
    void pricesOpenItemsAndBackordersAreFoundByCustomer() throws Exception
    {
        IPriceDao prices = dao(IPriceDao.class);
        Price forCustomer = new Price.Builder().setArtikelnummer("A1").setKundennummer("K1").setPreisgruppe(2)
                .setPreis1(new BigDecimal("9.5")).setPreis2(new BigDecimal("8")).setPreis2AbMenge(10).setGeaendert(new Date()).build();
        // One price is changed now and the other an hour ago, so the range starting a minute ago
        // below returns only the customer price.
        prices.saveBatch(forCustomer, new Price.Builder().setArtikelnummer("A1").setPreis1(new BigDecimal("11")).setGeaendert(HOUR_AGO).build());
        assertEquals(2, prices.loadAllPrices().size());
        List<Price> recent = prices.loadPricesInDateRange(new Date(System.currentTimeMillis() - 60_000L), null);
        assertEquals(1, recent.size());
        assertEquals("K1", recent.get(0).getKundennummer());
        assertEquals(10, recent.get(0).getPreis2AbMenge());
        assertEquals(0, new BigDecimal("9.5").compareTo(recent.get(0).getPreis1()));
        recent.get(0).setPreis1(new BigDecimal("9"));
        // Saving a price read through the date lookup updates its row, so the count stays 2.
        prices.savePrice(recent.get(0));
        assertEquals(2, prices.loadAllPrices().size(), "a price read by date is saved in its row");
        prices.savePrice(new Price.Builder().setArtikelnummer("A9").setPreis1(BigDecimal.ONE).build());
        assertEquals(1, prices.loadAllPrices().stream().filter(p -> "A9".equals(p.getArtikelnummer()) && p.getGeaendert() == null).count(),
                "a price without change date keeps none");

        IOpenPositionDao open = dao(IOpenPositionDao.class);
        open.save(new OpenPosition.Builder("K1", 1).setBelegnummer("R1").setBelegdatum(HOUR_AGO)
                .setRestbetrag(new BigDecimal("5.00")).setFaelligkeitsdatum(HOUR_AGO).build());
        open.save(new OpenPosition.Builder("K1", 2).setBelegnummer("R2").setBelegdatum(HOUR_AGO).setFaelligkeitsdatum(HOUR_AGO).build());
        // Open positions are keyed by customer and number: the third save with K1 and 1 replaces
        // R1, which leaves two rows.
        open.save(new OpenPosition.Builder("K1", 1).setBelegnummer("R1b").setBelegdatum(HOUR_AGO).setFaelligkeitsdatum(HOUR_AGO).build());
        assertEquals("R1b", open.get("K1", 1).getBelegnummer());
        assertEquals(2, open.loadAll().size());
        assertEquals(2, open.loadOpenPositionsInDateRange(HOUR_AGO, null).size());
        assertThrows(NoResultException.class, () -> open.get("K2", 1));

        // Backorders are also read back by customer and number; the open quantity 3 survives, and
        // the second customer's row makes two in all.
        INotDeliveredDao notDelivered = dao(INotDeliveredDao.class);
        notDelivered.save(new NotDelivered.Builder("K1", 5).setArtikelnummer("A1").setOffeneMenge(3)
                .setBelegdatum(HOUR_AGO).setLiefertermin(new Date()).build());
        notDelivered.save(new NotDelivered.Builder("K2", 6).setBelegdatum(HOUR_AGO).setLiefertermin(new Date()).build());
        assertEquals(3, notDelivered.get("K1", 5).getOffeneMenge());
        assertEquals(2, notDelivered.getAll().size());
    }

    @Test
    void salesDeviceStatusAndIgTablesAreKept() throws Exception
    {
        IVolumeOfSalesDao sales = dao(IVolumeOfSalesDao.class);
        sales.save(new VolumeOfSales.Builder().setKundennummer("K1").setPeriode(2024010).setUmsatz(new BigDecimal("12.5")).setJahr(2024).setMonat(1).build());
        sales.save(new VolumeOfSales.Builder().setKundennummer("K2").setUmsatz(BigDecimal.ONE).build());
        assertEquals(2, sales.loadAll().size());
        assertEquals(2024010, sales.loadVolumeOfSalesInDateRange(HOUR_AGO, null).get(0).getPeriode());

        IDeviceStatusDao status = dao(IDeviceStatusDao.class);
        // A device with no stored status requires a complete sync. Setting it for all devices
        // turns it back on for D2, which had it switched off.
        assertTrue(status.isCompleteSyncRequired("D1"));
        status.setCompleteSyncRequired("D1", false);
        status.setCompleteSyncRequired("D2", false);
        assertFalse(status.isCompleteSyncRequired("D1"));
        status.setCompleteSyncRequiredForAllDevices(true);
        assertTrue(status.isCompleteSyncRequired("D2"));

        IIGPreisDao igPreise = dao(IIGPreisDao.class);
        IGPreis preis = new IGPreis("A1", "Debitor", "K1", new BigDecimal("3.5"), "Ja");
        // Both update calls use id 1, so the first stores the row and the second overwrites its
        // price, leaving one row with price 4.
        preis.setId(1L);
        igPreise.update(preis);
        preis.setPreis(new BigDecimal("4"));
        igPreise.update(preis);
        Set<IGPreis> loaded = igPreise.loadAll();
        assertEquals(1, loaded.size());
        assertEquals(0, new BigDecimal("4").compareTo(loaded.iterator().next().getPreis()));

        IIGRabattDao igRabatte = dao(IIGRabattDao.class);
        // Discounts with ids 1 and 2 are stored as two separate rows.
        igRabatte.update(new IGRabatt(1L, "C", "K1", new BigDecimal("0.125")));
        igRabatte.update(new IGRabatt(2L, "C", "K2", new BigDecimal("0.1")));
        assertEquals(2, igRabatte.loadAll().size());
    }

    @Test
    void ordersArePositionedExportedFoundByCriteriaAndDeleted() throws Exception
    {
        // The session factory must point at this class's database URL; if another DaoTest subclass
        // ran first in the same JVM, this fails with the message given.
        assertEquals(DatabaseModule._sMyURL, HibernateUtil.getSessionFactory().getProperties().get("hibernate.connection.url"),
                "HibernateUtil is bound to another database of this JVM");
        IOrderDao orders = dao(IOrderDao.class);
        IPositionDao positions = dao(IPositionDao.class);
        Order first = order(101, "B1", "G1");
        Order second = order(102, "B2", "G2");
        orders.save(first, second);
        for (String artikel : new String[] {"A1", "A2"})
        {
            Position position = new Position();
            // Both positions point at laufnummer 101, which is how findByOrder(first) and the
            // order's collection find them.
            position.setGehoertZuBelegId("101");
            position.setArtikelnummer(artikel);
            position.setMenge("2");
            positions.saveAndUpdateLagerbestand(position);
        }

        assertEquals(2, positions.findByOrder(first).size());
        assertEquals(2, orders.getOrderWithPositionById(first.getId()).getPositionen().size());
        assertEquals(2, orders.getUnexportedOrders().size());
        // Marking the second order as exported removes it from getUnexportedOrders, leaving one.
        second.setExportiert("YES");
        orders.save(second);
        assertEquals(1, orders.getUnexportedOrders().size());
        assertEquals(2, orders.getByCriteria(null, null, null, null, HOUR_AGO, new Date()).size());
        // G2 in the first criterion matches only the order saved with device number G2, which has
        // laufnummer 102; 999 in the third criterion matches none.
        assertEquals(102, (int) orders.getByCriteria("G2", null, null, null, null, null).get(0).getLaufnummer());
        assertTrue(orders.getByCriteria(null, null, 999, null, null, null).isEmpty());

        // Deleting the order loaded with its positions also removes those positions, as
        // findByOrder shows afterwards.
        orders.delete(orders.getOrderWithPositionById(first.getId()));
        assertEquals(1, orders.getAll().size());
        assertTrue(positions.findByOrder(first).isEmpty());
    }

    /**
     * The capture runs from a minute to half a minute before the call, which is inside the
     * HOUR_AGO-to-now range of the criteria lookup.
     */
    private static Order order(int laufnummer, String belegnummer, String geraetenummer)
    {
        Order order = new Order();
        order.setLaufnummer(laufnummer);
        order.setBelegnummer(belegnummer);
        order.setGeraetenummer(geraetenummer);
        order.setErfasstVonZeit(new Date(System.currentTimeMillis() - 60_000L));
        order.setErfasstBisZeit(new Date(System.currentTimeMillis() - 30_000L));
        return order;
    }

    @Test
    void devicesAreFoundByNumberStartAndTheirContactKept() throws Exception
    {
        IDeviceDao dao = dao(IDeviceDao.class);
        Device device = new Device();
        device.setGeraeteNrStart("ABCDEFGHIJ");
        dao.save(device);
        // The ten-character stored start is matched against the beginning of a longer device
        // number, so ABCDEFGHIJXYZ finds it.
        assertEquals("ABCDEFGHIJ", dao.getByGeraetenummerStart("ABCDEFGHIJXYZ").getGeraeteNrStart());
        // An unknown start gives null here, and updateLetzterKontakt reports it with false, while
        // a known device gets its last-contact time set.
        assertNull(dao.getByGeraetenummerStart("0000000000"));
        assertTrue(dao.updateLetzterKontakt("ABCDEFGHIJ"));
        assertFalse(dao.updateLetzterKontakt("0000000000"));
        assertTrue(dao.getByGeraetenummerStart("ABCDEFGHIJ").getLetzterKontakt() != null);
    }
}
