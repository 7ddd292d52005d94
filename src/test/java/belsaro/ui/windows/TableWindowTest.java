/*
 * Exercises the table windows of the application on H2 and, in the parameterised tests, also on
 * MySQL, each on a database that TestDatabase builds and clears. Every window is opened from its
 * UiModule factory under one shared parent frame. searchAndEdit narrows two stored rows to one,
 * writes a good value through the table model and checks it in the DAO, and can also write a bad
 * value that must raise an error pane and leave the cell as it was. Further steps create rows
 * through the "Neu…" dialogs and delete selected rows; for orders, they also edit a position and
 * try to save a PDF into a path that is not a folder.
 */
package belsaro.ui.windows;

import com.google.inject.Injector;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.function.Function;

import javax.sql.DataSource;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Tag;

import belsaro.TestDatabase;
import belsaro.TestOrders;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IIGRabattDao;
import belsaro.database.dao.INotDeliveredDao;
import belsaro.database.dao.IOpenPositionDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.IPriceDao;
import belsaro.database.dao.IVolumeOfSalesDao;
import belsaro.database.data.Article;
import belsaro.database.data.Customer;
import belsaro.database.data.NotDelivered;
import belsaro.database.data.OpenPosition;
import belsaro.database.data.Order;
import belsaro.database.data.Price;
import belsaro.database.data.VolumeOfSales;
import belsaro.ui.UiModule;

import static belsaro.SwingTestSupport.answer;
import static belsaro.SwingTestSupport.await;
import static belsaro.SwingTestSupport.click;
import static belsaro.SwingTestSupport.dialog;
import static belsaro.SwingTestSupport.fill;
import static belsaro.SwingTestSupport.find;
import static belsaro.SwingTestSupport.onEdt;
import static belsaro.SwingTestSupport.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Opens each table window of the "Datei" menu through its UiModule factory, as MainWindow does, on
 * a database with two rows: searches one row, edits a cell through the table model and reads the
 * value back through the DAO, and enters a bad value, whose error message is answered from here.
 */
@Tag("mysql")
class TableWindowTest
{
    /**
     * One frame is the parent of every window in these tests; it is never made visible.
     */
    private static final JFrame PARENT = new JFrame();

    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void articlesAreEditedCreatedAndDeleted(String databaseType) throws Exception
    {
        Injector injector = database(databaseType);
        IArticleDao dao = injector.getInstance(IArticleDao.class);
        dao.saveArticle(new Article.Builder("A-1", "R").build());
        // A-2 gets status 2, which the status combo later shows as "(2) Ausverkauft".
        dao.saveArticle(new Article.Builder("A-2", "R").setStatus(2).build());
        TableWindow window = open(injector.getInstance(UiModule.ArticleTableWindowFactory.class).create(PARENT));

        // "12,50" with a decimal comma goes into the price column and is stored as 12.50.
        // "31.02.2020" in column 13 names a day that does not exist and must be refused.
        JTable table = searchAndEdit(window, "A-2", 4, "12,50", 13, "31.02.2020");
        assertAmount("12.50", dao.loadArticleByArtikelnummer("A-2").getPreis1());
        // Opening and closing the status editor without picking anything must keep status 2.
        assertEquals("(2) Ausverkauft", editAndLeave(table, 25));
        assertEquals(2, dao.loadArticleByArtikelnummer("A-2").getStatus());

        // The search field is cleared so all rows are listed again, including the new one.
        onEdt(() -> find(window, JTextField.class).get(0).setText(""));
        click(window, "Neuer Artikel…");
        fillAndConfirm("Neuer Artikel", "A-3", "R");
        assertEquals("R", dao.loadArticleByArtikelnummer("A-3").getRubrik());
        assertEquals(3, table.getRowCount());

        // View rows 0 and 1 are selected; deleting both leaves one of the three articles.
        onEdt(() -> table.setRowSelectionInterval(0, 1));
        click(window, "Ausgewählte Artikel löschen…");
        assertEquals("Wollen Sie die ausgewählten Artikel wirklich löschen?", answer(JOptionPane.YES_OPTION));
        await(() -> dao.loadAll().size() == 1 ? true : null);
        assertEquals(1, table.getRowCount());
        onEdt(window::dispose);
    }

    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void customersAreEditedCreatedAndDeleted(String databaseType) throws Exception
    {
        Injector injector = database(databaseType);
        ICustomerDao dao = injector.getInstance(ICustomerDao.class);
        dao.saveCustomer(new Customer.Builder("K-1").build());
        // discounts are stored as fractions: 0.03 is 3 %
        dao.saveCustomer(new Customer.Builder("K-2").setRabatt2(new BigDecimal("0.0300"))
                .setSperrvermerk(new Customer.Sperrvermerk(Customer.Sperrvermerk.GESPERRT_MIT_SPERRGRUNDAUSWAHL)).build());
        TableWindow window = open(injector.getInstance(UiModule.CustomerTableWindowFactory.class).create(PARENT));

        // "15" in column 21 is stored as the fraction 0.15, while column 20 shows the Rabatt2 of
        // 0.03 as "3 %".
        JTable table = searchAndEdit(window, "K-2", 21, "15", 2, "zwei");
        assertAmount("0.15", dao.loadCustomerByKundennummer("K-2").getRabatt1());
        assertEquals("3 %", table.getValueAt(0, 20));
        // Leaving the Sperrvermerk editor unchanged must not reset GESPERRT_MIT_SPERRGRUNDAUSWAHL.
        editAndLeave(table, 29);
        assertEquals(Customer.Sperrvermerk.GESPERRT_MIT_SPERRGRUNDAUSWAHL, dao.loadCustomerByKundennummer("K-2").getSperrvermerk().getValue());

        onEdt(() -> find(window, JTextField.class).get(0).setText(""));
        click(window, "Neuer Kunde…");
        fillAndConfirm("Neuer Kunde", "K-3");
        dao.loadCustomerByKundennummer("K-3");
        assertEquals(3, table.getRowCount());

        onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(window, "Ausgewählte Kunden löschen…");
        answer(JOptionPane.YES_OPTION);
        // One of the three customers is deleted, which leaves two.
        await(() -> dao.loadAll().size() == 2 ? true : null);
        onEdt(window::dispose);
    }

    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void pricesAreEditedInPlaceAndCreated(String databaseType) throws Exception
    {
        Injector injector = database(databaseType);
        IPriceDao dao = injector.getInstance(IPriceDao.class);
        dao.saveBatch(new Price.Builder().setArtikelnummer("P-1").setPreis1(BigDecimal.ONE).build(),
                new Price.Builder().setArtikelnummer("P-2").setPreis1(BigDecimal.ONE).build());
        TableWindow window = open(injector.getInstance(UiModule.PriceTableWindowFactory.class).create(PARENT));

        // Prices get no bad-value step. "3,00" is stored as 3, which assertAmount accepts because
        // it compares by value.
        JTable table = searchAndEdit(window, "P-2", 2, "3,00", -1, null);
        // Still two prices, so the edit changed the existing row instead of adding one.
        assertEquals(2, dao.loadAllPrices().size());
        assertAmount("3", only(dao.loadAllPrices(), p -> p.getArtikelnummer(), "P-2").getPreis1());

        click(window, "Neuer Preis…");
        fillAndConfirm("Neuer Preis", "4,50");
        assertEquals(1, table.getRowCount());
        int row = table.convertRowIndexToModel(0);
        // The one row left is the price created with 4,50. Writing "P-3" into column 1 gives it an
        // Artikelnummer, after which the DAO holds three prices.
        onEdt(() -> table.getModel().setValueAt("P-3", row, 1));
        assertEquals(3, dao.loadAllPrices().size());
        assertAmount("4.5", only(dao.loadAllPrices(), p -> p.getArtikelnummer(), "P-3").getPreis1());
        onEdt(window::dispose);
    }

    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void discountsAreEdited(String databaseType) throws Exception
    {
        Injector injector = database(databaseType);
        // The discount rows are inserted with plain SQL through the injector's DataSource: ids 1
        // and 2 with codes C-1 and C-2.
        try (Connection connection = injector.getInstance(DataSource.class).getConnection();
                PreparedStatement insert = connection.prepareStatement(
                        "INSERT INTO ig_rabatte (id, code, verkaufscode, zeilenrabatt) VALUES (?, ?, 'V', 0)"))
        {
            for (int id = 1; id <= 2; id++)
            {
                insert.setInt(1, id);
                insert.setString(2, "C-" + id);
                insert.executeUpdate();
            }
        }
        IIGRabattDao dao = injector.getInstance(IIGRabattDao.class);
        TableWindow window = open(injector.getInstance(UiModule.IGRabattTableWindowFactory.class).create(PARENT));

        // "12,5" is a percentage stored as the fraction 0.125. "viel" in the same column is
        // refused afterwards and must leave 12.5 in place.
        searchAndEdit(window, "C-2", 2, "12,5", 2, "viel");
        assertAmount("0.125", only(dao.loadAll(), r -> r.getCode(), "C-2").getZeilenrabatt());
        onEdt(window::dispose);
    }

    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void openItemsAndBacklogRowsAreEdited(String databaseType) throws Exception
    {
        Injector injector = database(databaseType);
        IOpenPositionDao openItems = injector.getInstance(IOpenPositionDao.class);
        INotDeliveredDao backlog = injector.getInstance(INotDeliveredDao.class);
        for (int i = 1; i <= 2; i++)
        {
            // Each row is keyed by customer K-i and number i, which is the pair the get calls
            // below use.
            openItems.save(new OpenPosition.Builder("K-" + i, i).setBelegnummer("B-" + i).setBelegdatum(date("01.01.2024"))
                    .setFaelligkeitsdatum(date("01.03.2024")).setUrsprungsbetrag(BigDecimal.TEN).setRestbetrag(BigDecimal.ONE).build());
            backlog.save(new NotDelivered.Builder("K-" + i, i).setBelegnummer("B-" + i).setBelegdatum(date("01.01.2024"))
                    .setLiefertermin(date("01.03.2024")).setBestellmenge(5).build());
        }
        TableWindow window = open(injector.getInstance(UiModule.OpenPositionsTableWindowFactory.class).create(PARENT));
        // Column 3 takes the new Belegdatum, and "1,5 Mio" in column 5 must be refused.
        searchAndEdit(window, "B-2", 3, "02.01.2024", 5, "1,5 Mio");
        assertEquals(date("02.01.2024"), openItems.get("K-2", 2).getBelegdatum());
        onEdt(window::dispose);

        window = open(injector.getInstance(UiModule.NotDeliveredTableWindowFactory.class).create(PARENT));
        // The backlog table has no bad-value step; 4 written into column 7 is read back as the
        // open quantity.
        searchAndEdit(window, "B-2", 7, "4", -1, null);
        assertEquals(4, backlog.get("K-2", 2).getOffeneMenge());
        onEdt(window::dispose);
    }

    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void salesVolumesAreListedReadOnly(String databaseType) throws Exception
    {
        Injector injector = database(databaseType);
        IVolumeOfSalesDao dao = injector.getInstance(IVolumeOfSalesDao.class);
        dao.save(new VolumeOfSales.Builder().setKundennummer("K-1").setUmsatz(BigDecimal.ONE).build());
        dao.save(new VolumeOfSales.Builder().setKundennummer("K-2").setUmsatz(BigDecimal.TEN).build());
        TableWindow window = open(injector.getInstance(UiModule.VolumeOfSalesTableWindowFactory.class).create(PARENT));

        // The search "10,00" matches the sales of 10 for K-2, and no column is edited.
        JTable table = searchAndEdit(window, "10,00", -1, null, -1, null);
        assertEquals("K-2", table.getValueAt(0, 1));
        assertFalse(table.isCellEditable(0, 1));
        onEdt(window::dispose);
    }

    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void ordersAndPositionsAreEditedAndDeleted(String databaseType) throws Exception
    {
        Injector injector = database(databaseType);
        IOrderDao orderDao = injector.getInstance(IOrderDao.class);
        // HibernateUtil keeps the database of the first test in this JVM, which TestDatabase.clear may not reach
        orderDao.deleteAll(orderDao.getAll());
        for (int i = 1; i <= 2; i++)
        {
            // Order i is dated 0i.01.2024 with customer K-i and article A-i, so i = 2 gives
            // 02.01.2024, K-2 and A-2.
            TestOrders.save(injector, i, "0" + i + ".01.2024", "K-" + i, "A-" + i, "1", "1,00");
        }
        OrderTableWindow2 window = injector.getInstance(UiModule.OrderTableWindow2Factory.class).create(PARENT);
        // showWindow is queued and then awaited, as in open.
        SwingUtilities.invokeLater(window::showWindow);
        await(() -> window.isShowing() ? true : null);

        // Column 11 takes the new Name1, read back through getOrderWithPositionById.
        JTable orders = searchAndEdit(window, "K-2", 11, "Neu", -1, null);
        Long id = orderDao.getAll().stream().filter(o -> "K-2".equals(o.getKundennummer())).findFirst().get().getId();
        assertEquals("Neu", orderDao.getOrderWithPositionById(id).getName1());

        onEdt(() -> orders.setRowSelectionInterval(0, 0));
        // Selecting the order fills the second table with its positions.
        JTable positions = find(window, JTable.class).get(1);
        assertEquals("A-2", positions.getValueAt(0, 0));
        // Column 1 of a position is its quantity, read back as Menge.
        onEdt(() -> positions.getModel().setValueAt("3", 0, 1));
        assertEquals("3", orderDao.getOrderWithPositionById(id).getPositionen().get(0).getMenge());

        // PDFs are saved where the user chooses; here the chosen folder is a file
        FileUtils.copyDirectory(new File(System.getProperty("basedir"), "src/main/dist"), new File("."));
        // The copy from src/main/dist supplies the file languageFile.xml that the chooser below is
        // given as the folder, so saving must fail.
        click(window, "Ausgewählte Aufträge drucken");
        answer("Als PDF speichern");
        JFileChooser chooser = showing(JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(new File("languageFile.xml", "Auftrag.pdf"));
            chooser.approveSelection();
        });
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Die Dateien konnten nicht gespeichert werden"));

        click(window, "Ausgewählte Aufträge löschen…");
        // The first pane confirms the deletion and the second reports the count: one order, since
        // one row was selected.
        answer(JOptionPane.OK_OPTION);
        assertEquals("1 Aufträge erfolgreich gelöscht", answer(JOptionPane.OK_OPTION));
        assertEquals(1, orderDao.getAll().size());
        onEdt(window::dispose);
    }


    @Test
    void rowsThatAreNotAdjacentAreDeleted() throws Exception
    {
        Injector injector = database(TestDatabase.H2);
        IOrderDao orderDao = injector.getInstance(IOrderDao.class);
        orderDao.deleteAll(orderDao.getAll());
        // Orders, articles and customers numbered 10 to 29 make twenty rows in each table, the
        // count deleteModelRows0And2 waits for.
        for (int i = 10; i < 30; i++)
        {
            injector.getInstance(IArticleDao.class).saveArticle(new Article.Builder("A-" + i, "R").build());
            injector.getInstance(ICustomerDao.class).saveCustomer(new Customer.Builder("K-" + i).build());
            Order order = new Order();
            order.setLaufnummer(i);
            order.setKundennummer("K-" + i);
            order.setBelegnummer("B-" + i);
            orderDao.save(order);
        }
        deleteModelRows0And2(open(injector.getInstance(UiModule.ArticleTableWindowFactory.class).create(PARENT)),
                "Ausgewählte Artikel löschen…", JOptionPane.YES_OPTION);
        deleteModelRows0And2(open(injector.getInstance(UiModule.CustomerTableWindowFactory.class).create(PARENT)),
                "Ausgewählte Kunden löschen…", JOptionPane.YES_OPTION);
        OrderTableWindow2 orders = injector.getInstance(UiModule.OrderTableWindow2Factory.class).create(PARENT);
        SwingUtilities.invokeLater(orders::showWindow);
        // Orders need two answers: the confirmation and the result message.
        deleteModelRows0And2(await(() -> orders.isShowing() ? orders : null),
                "Ausgewählte Aufträge löschen…", JOptionPane.OK_OPTION, JOptionPane.OK_OPTION);
        // The 20 orders minus the 2 deleted leave 18.
        assertEquals(18, orderDao.getAll().size());
    }

    /**
     * Sorts the table of 20 rows by its first column, as a click on the header does, and deletes
     * the rows of model index 0 and 2.
     */
    private static void deleteModelRows0And2(Window window, String button, int... answers) throws Exception
    {
        JTable table = find(window, JTable.class).get(0);
        await(() -> table.getRowCount() == 20 ? true : null);
        onEdt(() -> {
            // Rows are picked by model index and converted to view rows, so the selection is right
            // whatever order the sorter gives. Model rows 0 and 2 leave row 1 unselected between
            // them.
            table.getRowSorter().toggleSortOrder(0);
            table.setRowSelectionInterval(table.convertRowIndexToView(0), table.convertRowIndexToView(0));
            table.addRowSelectionInterval(table.convertRowIndexToView(2), table.convertRowIndexToView(2));
        });
        click(window, button);
        for (int option : answers)
        {
            answer(option);
        }
        // The empty task is queued behind the work of the click and the answers, so the row count
        // is read after that work.
        onEdt(() -> { });
        assertEquals(18, table.getRowCount());
        onEdt(window::dispose);
    }

    /** Starts editing the combo cell of the row and leaves it unchanged; returns the item the combo showed. */
    private static String editAndLeave(JTable table, int column) throws Exception
    {
        onEdt(() -> table.editCellAt(0, column));
        // The editor is expected to be a JComboBox, and its selected item is the value as the
        // editor shows it.
        String shown = String.valueOf(((JComboBox<?>) table.getEditorComponent()).getSelectedItem());
        // stopCellEditing writes the unchanged item back through the model, and the callers then
        // check that value in the DAO.
        onEdt(() -> table.getCellEditor().stopCellEditing());
        return shown;
    }

    private static Injector database(String databaseType) throws Exception
    {
        Injector injector = TestDatabase.create(databaseType);
        // Each test starts from cleared tables, so the row counts seen later come only from what
        // that test saves.
        TestDatabase.clear(injector);
        return injector;
    }

    /**
     * Shows the window as MainWindow does; showWindow blocks in the modal dialog, so it runs on
     * the event thread while the test goes on.
     */
    private static TableWindow open(TableWindow window) throws Exception
    {
        SwingUtilities.invokeLater(window::showWindow);
        return await(() -> window.isShowing() ? window : null);
    }

    /**
     * Types the search text, expects one row left, sets the good value into column goodColumn of
     * it and the bad value into column badColumn, which must bring up an input error and leave
     * the cell as it was. A negative column skips that step.
     */
    private static JTable searchAndEdit(Window window, String search, int goodColumn, String good, int badColumn, String bad)
            throws Exception
    {
        JTable table = find(window, JTable.class).get(0);
        // Every caller stores exactly two rows, so the method waits until both are loaded before
        // filtering.
        await(() -> table.getRowCount() == 2 ? true : null);
        onEdt(() -> find(window, JTextField.class).get(0).setText(search));
        assertEquals(1, table.getRowCount());
        // Converted to a model index because the writes below go through the table model, not the
        // view.
        int row = table.convertRowIndexToModel(0);
        if (goodColumn >= 0)
        {
            onEdt(() -> table.getModel().setValueAt(good, row, goodColumn));
        }
        if (badColumn >= 0)
        {
            Object before = table.getModel().getValueAt(row, badColumn);
            // invokeLater is used, not onEdt, because the error pane that setValueAt opens holds
            // the event thread until answer closes it.
            SwingUtilities.invokeLater(() -> table.getModel().setValueAt(bad, row, badColumn));
            assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Bitte geben Sie"));
            // The empty task lets the rest of setValueAt finish before the cell is read again.
            onEdt(() -> { });
            assertEquals(before, table.getModel().getValueAt(row, badColumn));
        }
        return table;
    }

    /** Fills the text fields of the dialog with that title in order and presses "Anlegen". */
    private static void fillAndConfirm(String title, String... texts) throws Exception
    {
        JDialog dialog = dialog(title);
        fill(dialog, texts);
        click(dialog, "Anlegen");
        // Waits on the event thread so the dialog has had the chance to close before isShowing is
        // checked.
        onEdt(() -> { });
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the last item whose key equals value, or null if none does. A null result makes the
     * caller's getter throw.
     */
    private static <T> T only(Iterable<T> items, Function<T, String> key, String value)
    {
        T found = null;
        for (T item : items)
        {
            if (value.equals(key.apply(item)))
            {
                found = item;
            }
        }
        return found;
    }

    private static void assertAmount(String expected, BigDecimal actual)
    {
        // compareTo ignores scale, so "12.50" and 12.5 count as equal, where equals would not.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), actual + " != " + expected);
    }

    private static java.util.Date date(String text) throws Exception
    {
        // Parses dd.MM.yyyy, the same pattern typed into the date cells above.
        return new SimpleDateFormat("dd.MM.yyyy").parse(text);
    }
}
