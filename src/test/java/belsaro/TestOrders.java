package belsaro;

import com.google.inject.Injector;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.apache.commons.io.FileUtils;

import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.IPositionDao;
import belsaro.database.data.Article;
import belsaro.database.data.Customer;
import belsaro.database.data.Order;
import belsaro.database.data.Position;

/**
 * Orders for the export and document tests, with the empty strings that the device's format
 * adapter gives for the fields it did not send.
 */
public final class TestOrders
{
    private TestOrders()
    { }


    /**
     * An empty database and export folder with the orders 4711 (customer K-1, A-1 2 x 10,00 and
     * A-2 1 x 1.50, sum 21) of 02.01.2024 and 4712 (K-2, A-1 1 x 10,00, sum 22) of 03.01.2024, the
     * customers (representatives V-1 and V-2) and the articles (Tasse and Teller).
     */
    public static Injector database(String databaseType) throws Exception
    {
        Injector injector = TestDatabase.create(databaseType);
        TestDatabase.clear(injector);
        FileUtils.deleteDirectory(new File("EXPORT"));
        for (int i = 1; i <= 2; i++)
        {
            injector.getInstance(ICustomerDao.class).saveCustomer(
                    new Customer.Builder("K-" + i).setName1("Kunde " + i).setVertreternummer("V-" + i).build());
        }
        injector.getInstance(IArticleDao.class).saveArticle(new Article.Builder("A-1", "R").setBezeichnung1deutsch("Tasse").build());
        injector.getInstance(IArticleDao.class).saveArticle(new Article.Builder("A-2", "R").setBezeichnung1deutsch("Teller").build());
        save(injector, 4711, "02.01.2024", "K-1", "A-1", "2", "10,00", "A-2", "1", "1.50");
        save(injector, 4712, "03.01.2024", "K-2", "A-1", "1", "10,00");
        return injector;
    }


    /**
     * Saves the order B-laufnummer, captured on date from 10:00 to 10:30, with one position for
     * each triple of article number, quantity and unit price.
     */
    public static void save(Injector injector, int laufnummer, String date, String kundennummer, String... positions) throws Exception
    {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Order order = new Order();
        order.setLaufnummer(laufnummer);
        order.setBelegnummer("B-" + laufnummer);
        order.setBelegart("1");
        order.setKundennummer(kundennummer);
        order.setMitarbeiternummer("M-1");
        order.setLieferdatum(date);
        order.setSignaturFile("");
        order.setErfasstAmDatum(date);
        order.setErfasstVonZeit(format.parse(date + " 10:00"));
        order.setErfasstBisZeit(format.parse(date + " 10:30"));
        order.setSum(new BigDecimal(laufnummer - 4690));
        injector.getInstance(IOrderDao.class).save(order);
        for (int i = 0; i < positions.length; i += 3)
        {
            Position position = new Position();
            position.setGehoertZuBelegId(String.valueOf(laufnummer));
            position.setArtikelnummer(positions[i]);
            position.setMenge(positions[i + 1]);
            position.setEinzelpreis(positions[i + 2]);
            position.setPositionstext("");
            injector.getInstance(IPositionDao.class).save(position);
        }
    }
}
