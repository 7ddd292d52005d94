/*
 * Feeds the order import behind /sendOrders with a JSON body holding two orders, the first with
 * two positions and the second with one. It checks what gets stored: distinct running numbers, the
 * employee and mail fields, positions linked to their order, and a delivery date that falls back
 * to the order's when a position has none. One H2 injector with the default licence loaded serves
 * the whole class. Each test clears the database and takes a fresh ImportExecutor, and sending the
 * same body again stores no new orders.
 */
package belsaro.http.handler.orders;

import com.google.inject.Injector;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rp.Bzip;

import belsaro.Constants;
import belsaro.TestDatabase;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.IPositionDao;
import belsaro.database.data.Order;
import belsaro.database.data.Position;
import belsaro.licensing.RPCopyProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The import behind /sendOrders, fed with a device's order body.
 */
class ImportExecutorTest
{
    /**
     * The first position of A1 has no ld field, while the second has its own, so the fallback of
     * the delivery date can be checked against both.
     */
    private static final String ORDERS = "{\"belege\":["
            + "{\"bNr\":\"A1\",\"bArt\":\"1\",\"kNr\":\"10001\",\"mNr\":\"7\",\"lDatum\":\"10.03.2025\",\"erfasstVon\":\"2025-03-04T09:15:00\",\"erfasstBis\":\"2025-03-04T09:40:00\",\"abEmail\":\"kunde@example.org\",\"dId\":\"GERAET0001\","
            + "\"pos\":[{\"bNr\":\"A1\",\"aNr\":\"4711\",\"m\":\"2\",\"p\":\"12.50\",\"pT\":\"Tasse\"},{\"bNr\":\"A1\",\"aNr\":\"4712\",\"m\":\"1\",\"p\":\"3.00\",\"pT\":\"Teller\",\"ld\":\"17.03.2025\"}]},"
            + "{\"bNr\":\"A2\",\"bArt\":\"1\",\"kNr\":\"10002\",\"mNr\":\"7\",\"lDatum\":\"11.03.2025\",\"erfasstVon\":\"2025-03-04T10:00:00\",\"erfasstBis\":\"2025-03-04T10:05:00\",\"dId\":\"GERAET0001\","
            + "\"pos\":[{\"bNr\":\"A2\",\"aNr\":\"4711\",\"m\":\"5\",\"p\":\"12.50\",\"pT\":\"Tasse\"}]}]}";

    /** ORDERS as a device sends it in data64: bzip2 (made with the bzip2 tool), then Base64 */
    private static final String ORDERS_DATA64 = "QlpoOTFBWSZTWfKDhx8AARofgBAHfrB2oRUKN6/eSjABFlNDU1DTTQABoAADQGFGkjQAAAAaaAJFAp6pjU9R6am0mRtRtCaabUiionykaxMXhZSRQm4KGEEi0eBUF6HR2WpTgyaUziu1Oj0iLheBMCDAJWvYJLMiGCLrr4q8rMKDppDCFo5BJhoSwCiYSobqaDgvMYk0GzAwBpCpUEUkxdLAkSEjDLArDREiM5D8lEigB6hreRVjRyPw4G0+y0lQ3Hc7L4JoyOKZ6hVaz2W9RCufudw6Eyxiu6kDLnkHnKZ5hAG+5hY/wDmWRlHcJn4EBW58GljZIQDKIJWCYVxLCBeaxMPQYQPkxr4/mPGzNjP8XckU4UJDyg4cfA==";

    /**
     * Built once for the class; the per-test clearing keeps the tests independent of each other.
     */
    private static Injector injector;
    private ImportExecutor importExecutor;

    @BeforeAll
    static void createDatabase() throws Exception
    {
        injector = TestDatabase.create(TestDatabase.H2);
        // The licence is loaded once, before any import runs.
        injector.getInstance(RPCopyProtection.class).init(Constants.DEFAULT_LICENCE_FILE);
    }

    @BeforeEach
    void clearDatabase() throws Exception
    {
        TestDatabase.clear(injector);
        importExecutor = injector.getInstance(ImportExecutor.class);
    }

    @Test
    void ordersFromADevicesBzip2Base64BodyAreStoredWithTheirPositions() throws Exception
    {
        // decoded as ReceiveOrdersHandler decodes data64
        String body = new String(Bzip.decompress(Base64.decodeBase64(ORDERS_DATA64.getBytes())));
        // The decoded body must equal ORDERS character for character, so the two constants can
        // only change together.
        assertEquals(ORDERS, body);

        // The single emitted list has one entry per order of this body that was stored; a repeat
        // of the same body yields an empty list.
        assertEquals(2, importExecutor.execute(body).toBlocking().single().size());

        List<Order> orders = injector.getInstance(IOrderDao.class).getAll();
        // getAll gives no fixed sequence, so the orders are sorted by document number to put A1
        // first.
        orders.sort(Comparator.comparing(Order::getBelegnummer));
        assertEquals(2, orders.size());
        Order a1 = orders.get(0);
        // The two orders must get different running numbers.
        assertNotEquals(a1.getLaufnummer(), orders.get(1).getLaufnummer());
        assertEquals("7", a1.getMitarbeiternummer());
        assertEquals("kunde@example.org", a1.getAbMail());

        List<Position> positions = injector.getInstance(IPositionDao.class).findByOrder(a1);
        // Sorted by article number, so the position without its own date comes first.
        positions.sort(Comparator.comparing(Position::getArtikelnummer));
        assertEquals(2, positions.size());
        // Each position refers to its order by the running number, stored as text.
        assertEquals(String.valueOf(a1.getLaufnummer()), positions.get(0).getGehoertZuBelegId());
        // a position without its own delivery date gets the order's
        assertEquals("10.03.2025", positions.get(0).getLieferdatum());
        // A position that carries its own delivery date keeps it.
        assertEquals("17.03.2025", positions.get(1).getLieferdatum());
        assertEquals(1, injector.getInstance(IPositionDao.class).findByOrder(orders.get(1)).size());
    }

    @Test
    void anOrderSentAgainIsNotStoredTwice() throws Exception
    {
        // The first run stores both orders; the second must find them already present and store
        // none.
        importExecutor.execute(ORDERS).toBlocking().single();

        assertTrue(importExecutor.execute(ORDERS).toBlocking().single().isEmpty());
        assertEquals(2, injector.getInstance(IOrderDao.class).getAll().size());
    }
}
