/*
 * Turns orders and their positions into delimited text rows and writes them to export files, with
 * a lock file held during the write and a SHA-1 checksum file written after it. exportOrders reads
 * the export_type setting and either writes one file per order under EXPORT or writes all orders
 * to one shared file. In the shared mode, positions of orders with Belegart "100" go only to a
 * separate inventory file as customer, article and quantity rows. Each row is built by mapping an
 * order or position to a String array, then appending each field, optionally cut or padded to a
 * width from a matching table, plus the column delimiter, and finally the row delimiter. Every
 * passed order is flagged "YES" and saved through the DAO after the files are written.
 */
package belsaro.dataexport;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.HibernateUtil;
import belsaro.database.dao.IOrderDao;
import belsaro.database.data.Order;
import belsaro.database.data.Position;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;
import belsaro.utils.RabattUtils;

/**
 * The width tables below are indexed in parallel with the arrays built by the toExportArray
 * methods. A row shorter than its table uses only the leading widths: the 31-field
 * existing-customer row without the HV module uses the first 31 of the 43 entries in
 * ORDER_FIELD_SIZES.
 */
public class OrderExporter {

    /**
     * definiert die feste Zeichenbreite der Exportfelder für einen Auftrag
     */
    private static final int[] ORDER_FIELD_SIZES = new int[] { //
    1, 1, 20, 5, 10, 5, 1, 1, 20, 10, 4, 7, 1, 20, 40, 10, 10, 8, 8, 250, 30, 30, 30, 7, 30, 50, 5, 3, 20, 20, 20, 3, 7, 30, 20, 20, 20, 20, 8, 30, 34, 20, 3 };

    /**
     * definiert die feste Zeichenbreite der Exportfelder für einen Auftrag (RPModuleHandelsvertretungen aktiviert)
     */
    private static final int[] ORDER_FIELD_SIZES_HV = new int[] { //
    1, 10, 8, 8, 15, 10, 8, 8, 10, 10, 1, 1, 20, 5, 10, 5, 1, 1, 20, 10, 4, 7, 1, 20, 40, 10, 10, 8, 8, 250,
            60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
            1,
            60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60
    };

    /**
     * definiert die feste Zeichenbreite der Exportfelder für einen Auftrag (RPModuleHandelsvertretungen aktiviert) && customer number is #NEW#!
     */
    private static final int[] ORDER_FIELD_SIZES_HV_NEW = new int[] { //
    1, 10, 8, 8, 15, 10, 8, 8, 10, 10, 1, 1, 20, 5, 10, 5, 1, 1, 20, 10, 4, 7, 1, 20, 40, 10, 10, 8, 8, 250,
            30, 30, 30, 7, 30, 50, 5, 3, 20, 20, 20,
            60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
            1,
            60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60
    };

    /**
     * definiert die feste Zeichenbreite der Exportfelder für eine Position
     */
    private static final int[] POSITION_FIELD_SIZES = new int[] { 1, 15, 7, 10, 250, 36, 7, 8 };

    /**
     * Pattern kk gives hours 1 to 24, so a time of 00:15:30 is written as 24:15:30. It is used for
     * the capture start and end times and, in the HV layout, for the current time.
     */
    final static SimpleDateFormat orderDateFormat = new SimpleDateFormat("kk:mm:ss");
    /**
     * Day-first date pattern, used only for the current date at the start of the HV
     * existing-customer row.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Appended after every field, including the last one of a row. It defaults to ";" and can be
     * replaced through setColDelimiter before exporting.
     */
    private String colDelimiter;
    /**
     * Ends each order, position or inventory row and defaults to CRLF.
     */
    private String rowDelimiter;

    private ApplicationPreferences applicationPreferences;
    private RPCopyProtection rpCopyProtection;

    private IOrderDao orderDao;

    /**
     * speichert die Orderdaten
     */
    private File outputFile;

    /**
     * lockFile dient als Kennzeichnung, dass outputFile gerade verwendet wird
     */
    private File lockFile;

    /**
     * checksumFile enthält die Prüfsumme für outputFile
     */
    private File checksumFile;


    /**
     * Target of inventory rows, which has no checksum file, unlike outputFile.
     */
    private File inventurOutputFile;
    
    /**
     * lockFile dient als Kennzeichnung, dass inventurOutputFile gerade verwendet wird
     */
    private File inventurLockFile;

    @Inject
    public OrderExporter(final ApplicationPreferences applicationPreferences, final IOrderDao orderDao, final RPCopyProtection rpCopyProtection) {
        this.colDelimiter = ";";
        this.rowDelimiter = "\r\n";


        this.applicationPreferences = applicationPreferences;
        this.rpCopyProtection = rpCopyProtection;
        this.orderDao = orderDao;

        // Lock and checksum paths sit beside the export file: an export path of out/orders.asc
        // gives out/orders.asc.lock and out/orders.asc.sha1.
        this.outputFile = new File(applicationPreferences.getExportPath());
        this.lockFile = new File(outputFile.getParentFile(), outputFile.getName() + ".lock");
        this.checksumFile = new File(outputFile.getParentFile(), outputFile.getName() + ".sha1");
        
         // If a preference returns null, the inventory paths fall back to inventur.csv and
         // inventur.lock, relative to the working directory.
         String prefPath = "inventur.csv";
         // Prefs auslesen
         if(applicationPreferences.getPrefInventurExportPathPath() != null) {
        	 prefPath = applicationPreferences.getPrefInventurExportPathPath();
         }

         String prefPathLock = "inventur.lock";
         if(applicationPreferences.getPrefInventurLockPath() != null) {
        	 prefPathLock = applicationPreferences.getPrefInventurLockPath();
         }
        
         this.inventurOutputFile = new File(prefPath);
         this.inventurLockFile = new File(prefPathLock);

    }

    /**
     * exportiert einen Auftrag
     * 
     * @throws OperationFailedException
     *             falls ein Fehler bei der Datei-Operation auftritt
     */
    public void exportOrder(@NotNull final Order resultOrder, final boolean replaceExportFile) throws OperationFailedException {
        // Wraps the order in a one-element set so it takes the same path as a batch, including the
        // DAO save.
        exportOrders(Collections.singleton(resultOrder), replaceExportFile);
    }

    /**
     * exportiert mehrere Aufträge
     * 
     * @throws OperationFailedException
     *             falls ein Fehler bei der Datei-Operation auftritt
     */
    public void exportOrders(@NotNull final Collection<Order> orders, final boolean replaceExportFile) throws OperationFailedException {
        // Read once per call, so every row of this export shares the same fixed-width or
        // free-length choice.
        final boolean fixedFieldLengths = applicationPreferences.getExportWithFixedFieldLength();
        final StringBuilder exportStringBuilder = new StringBuilder(1024);
        // Inventory positions collect here, apart from the shared export rows, and are only
        // written in the shared-file mode.
        final StringBuilder exportInventurStringBuilder = new StringBuilder(1024);
        String _sExportArt;
        // Any failure reading the config, not only a missing key, falls back to the shared-file
        // mode.
        try {
            _sExportArt = applicationPreferences.getConfig().getString("export_type", "Alle Aufträge in einer Datei");
        } catch (Exception _ex) {
            _sExportArt = "Alle Aufträge in einer Datei";
        }
        String vergleich = new String("Für jeden Auftrag eine einzelne Datei");

        Session s = null;

        // Only this exact text selects one file per order; any other value, including the default,
        // writes all orders to the shared file.
        if (_sExportArt.equals(vergleich)) { // if one basket equals one file, fill each basket in a single file
            for (Order o : orders) {
                // The flag goes on the passed object, which is the one saved below; o is replaced
                // by the reloaded copy.
                o.setExportiert("YES");
                // Cleared per order so each file holds only that order's header and positions.
                exportStringBuilder.setLength(0);
                // The header row is built from the object passed in, before the reload below,
                // while the positions come from the reloaded copy.
                appendOrderString(exportStringBuilder, o, fixedFieldLengths);
                s = HibernateUtil.getSessionFactory().openSession();// get the session
                try {
                    // Hibernate.initialize forces the positions collection to be fetched while the
                    // session is still open, because it is read after close.
                    o = s.load(Order.class, o.getId());// check if objects still exist, refresh them
                    Hibernate.initialize(o.getPositionen());
                } finally {
                    s.close();
                }
                // An order whose reloaded positions collection is null gets no file at all, though
                // it is still flagged and saved below.
                if (o.getPositionen() != null) {
                    for (final Position position : o.getPositionen()) {
                        appendPositionString(exportStringBuilder, position, fixedFieldLengths);
                    }
                    // The Belegnummer becomes part of the file name, so two orders with the same
                    // Belegnummer write to the same file; with replaceExportFile false the second
                    // appends.
                    saveOrderDataToSingleFile(exportStringBuilder.toString(), replaceExportFile, o.getBelegnummer());
                }
            }
            // Saves the passed orders with their export flag only after the loop has written every
            // file. If a write throws OperationFailedException, the loop stops and nothing is
            // saved.
            orderDao.save(orders);
        } else {
            for (Order o : orders) {
                o.setExportiert("YES");
                s = HibernateUtil.getSessionFactory().openSession();// get the session
                try {
                    o = s.load(Order.class, o.getId());// check if objects still exist, refresh them
                    Hibernate.initialize(o.getPositionen());
                } finally {
                    s.close();
                }
                // Orders with Belegart "100" contribute no header row; their positions go to the
                // inventory builder instead of the shared export.
                if (!o.getBelegart().equals("100")) {
                    appendOrderString(exportStringBuilder, o, fixedFieldLengths);
                }
                if (o.getPositionen() != null) {
                    for (final Position position : o.getPositionen()) {
                        if (!o.getBelegart().equals("100")) {
                            appendPositionString(exportStringBuilder, position, fixedFieldLengths);
                        } else {
                            // The order's customer number is passed along because inventory rows
                            // carry it in place of a header row.
                            appendInventurPositionString(exportInventurStringBuilder, position, fixedFieldLengths, o.getKundennummer());
                        }
                    }

                }
            }
            // save export file(s)
            // save inventuize to own file!
        	if(exportInventurStringBuilder.toString().length() > 0) {
        		// saveInventurDataToFile appends regardless of the flag passed here.
        		saveInventurDataToFile(exportInventurStringBuilder.toString(), false);
        	}
            // The shared file is written even when the builder is empty, for example for an empty
            // collection or for inventory orders only. With replaceExportFile true that leaves an
            // empty export file, with false it appends nothing, and the checksum is recomputed
            // either way.
            saveOrderDataToFile(exportStringBuilder.toString(), replaceExportFile);
            // As in the per-order branch, the DAO save follows the file writes.
            orderDao.save(orders);
        }
    }

    /**
     * setzt das der Zieldatei des Export
     */
    public void setOutputFile(final File outputFile) {
        // Lock and checksum paths are recomputed so they sit beside the new export file.
        this.outputFile = outputFile;
        this.lockFile = new File(outputFile.getParentFile(), outputFile.getName() + ".lock");
        this.checksumFile = new File(outputFile.getParentFile(), outputFile.getName() + ".sha1");
    }

    /**
     * fügt die Positionsdaten an
     */
    void appendPositionString(final StringBuilder exportStringBuilder, final Position position, final boolean fixedFieldLengths) {
        // Fields are matched by index against POSITION_FIELD_SIZES, and a null field becomes
        // empty. With fixed widths, a quantity "3" at index 2 becomes "3" plus six spaces, and a
        // position text over 250 characters is cut to 250.
        final String[] exportArray = toPositionExportArray(position);
        for (int i = 0; i < exportArray.length; i++) {
            final int size = POSITION_FIELD_SIZES[i];
            final String value = exportArray[i] != null ? exportArray[i] : "";
            final String appendedValue;
            if (fixedFieldLengths) {
                // Truncation is checked first, so a value longer than its width is cut and never
                // padded or prefixed, even at index 5.
                if (value.length() > size) {
                    appendedValue = value.substring(0, size);
                } else if (i == 5) {
                    // Artikelnummer muss rechtsbündig sein!
                    String completeArticleNumber = null;
                    // Index 5 holds the article number in the default and ##LIST## layouts but the
                    // natural discount in the HV layout, and each gets this treatment. Values of
                    // 15 and 16 characters get a space prefix, one space shorter for 16, so both
                    // end at the same column before padEnd fills to 36. Other lengths are only
                    // padded.
                    if (value.length() == 15) {
                        completeArticleNumber = "               " + value;

                    }
                    else if (value.length() == 16) {
                        completeArticleNumber = "              " + value;

                    }
                    else {
                        completeArticleNumber = value;
                    }

                    appendedValue = Strings.padEnd(completeArticleNumber, size, ' ');
                }
                else {
                    appendedValue = Strings.padEnd(value, size, ' ');
                }
            } else {
                appendedValue = value;
            }
            // Without fixed widths, fields P, 123 and 2 give "P;123;2;" followed by the row
            // delimiter.
            exportStringBuilder.append(appendedValue).append(colDelimiter);
        }
        exportStringBuilder.append(rowDelimiter);
    }

    /**
     * fügt die Inventurdaten an
     */
    void appendInventurPositionString(final StringBuilder exportStringBuilder, final Position position, final boolean fixedFieldLengths,
    		final String customerNumber) {
        // Inventory rows are never padded or cut, whatever fixedFieldLengths says. Customer 1001,
        // article A7 and quantity 5 give "1001;A7;5;" plus the row delimiter.
        final String[] exportArray = toInventurPositionExportArray(position, customerNumber);
        for (int i = 0; i < exportArray.length; i++) {
            final String value = exportArray[i] != null ? exportArray[i] : "";
            exportStringBuilder.append(value).append(colDelimiter);
        }
        exportStringBuilder.append(rowDelimiter);
    }

    private String[] toInventurPositionExportArray(final Position p, final String customerNumber) {
        // Customer number first, then article number and quantity, all as stored strings.
        return new String[] { customerNumber, p.getArtikelnummer(), p.getMenge() };
    }

    /**
     * erzeugt das String-Array für das Exportieren einer Position
     */
    private String[] toPositionExportArray(final Position p) {
        // The license module decides the layout. With HV there are seven fields including the
        // natural discount. Otherwise, a ##LIST## marker in the position text selects another
        // seven-field layout, and all remaining positions use eight fields ending with the manual
        // unit price.
        final boolean isModuleHandelsvertretungenEnabled = License.isModuleEnabled(rpCopyProtection, "RPModuleHandelsvertretungen");
        final String customPreis = p.getCustomPreis();
        if (isModuleHandelsvertretungenEnabled) {
            return new String[] { "P", p.getArtikelnummer(), p.getMenge(), formatPrice(p.getEinzelpreis()), p.getPositionstext(), p.getNaturalrabatt(), RabattUtils.convertRabattToPercent(customPreis) };
        }
        // The marker is stripped to build the article-number field from the text. The full text,
        // marker included, still goes into the text field, and the real article number moves to
        // index 5.
        if (p.getPositionstext().contains("##LIST##")) {
            return new String[] { "P", p.getPositionstext().replace("##LIST##", ""), p.getMenge(), formatPrice(p.getEinzelpreis()), p.getPositionstext(), p.getArtikelnummer(), RabattUtils.convertRabattToPercent(customPreis) };
        }
        return new String[] { "P", p.getArtikelnummer(), p.getMenge(), formatPrice(p.getEinzelpreis()), p.getPositionstext(), p.getArtikelnummer(), RabattUtils.convertRabattToPercent(customPreis), p.getManuellerEinzelpreis() };
    }

    private String formatPrice(final String price) {
	// Only swaps the decimal point for a comma, so 12.50 becomes 12,50; null becomes an empty
	// field.
	return price == null ? "" : price.replace('.', ',');
    }

    /**
     * fügt Orderdaten an
     */
    void appendOrderString(final StringBuilder exportStringBuilder, final Order order, final boolean fixedFieldLengths) {
        // The width table follows the same decisions as toOrderExportArray. With the HV module,
        // existing customers get the HV table, and #NEW# customers get the HV_NEW table without
        // its first ten widths, leaving 72 widths for the 72-field new-customer row. Without the
        // module, both customer kinds use ORDER_FIELD_SIZES.
        final String[] exportArray = toOrderExportArray(order);
        int[] fieldSizes = ORDER_FIELD_SIZES;
        if (License.isModuleEnabled(rpCopyProtection, "RPModuleHandelsvertretungen")) {
            fieldSizes = ORDER_FIELD_SIZES_HV;
            String kd = order.getKundennummer();
            if (kd != null && kd.contains("#NEW#")) {
                // The ten dropped widths (1, 10, 8, 8, 15, 10, 8, 8, 10, 10) line up with the
                // travel fields that open the existing-customer HV row, which the new-customer row
                // does not have.
                fieldSizes = Arrays.copyOfRange(ORDER_FIELD_SIZES_HV_NEW, 10, ORDER_FIELD_SIZES_HV_NEW.length);
            }
        }

        final int[] orderFieldSizes = fieldSizes;
        for (int i = 0; i < exportArray.length; i++) {
            final int size = orderFieldSizes[i];
            final String value = exportArray[i] != null ? exportArray[i] : "";
            final String appendedValue;
            if (fixedFieldLengths) {
                // With width 5, "AB" becomes "AB" plus three spaces, and "ABCDEFG" becomes
                // "ABCDE".
                if (value.length() > size) {
                    appendedValue = value.substring(0, size);
                } else {
                    appendedValue = Strings.padEnd(value, size, ' ');
                }
            } else {
                appendedValue = value;
            }
            exportStringBuilder.append(appendedValue).append(colDelimiter);
        }
        exportStringBuilder.append(rowDelimiter);
    }

    private String[] toOrderExportArray(final Order o) {
        // A customer number containing #NEW# anywhere in the string selects the new-customer
        // layout.
        final String customerId = o.getKundennummer();
        if (customerId != null && customerId.contains("#NEW#")) {
            return toExportArrayNeukunde(o);
        }
        return toExportArrayBestandskunde(o);
    }

    private String[] toExportArrayNeukunde(final Order o) {
        final boolean isModuleHandelsvertretungenEnabled = License.isModuleEnabled(rpCopyProtection, "RPModuleHandelsvertretungen");

        if (isModuleHandelsvertretungenEnabled) {
            // Record type N. Unlike the layout without the module, this row keeps the customer
            // number and has none of the new customer's bank or contact fields. It carries all 40
            // supplier comments, with the visit note between the 20th and the 21st.
            return new String[] { "N", // satzart
                    o.getBelegart(), // belegart
                    o.getKundennummer(), // kdnummer
                    o.getMitarbeiternummer(), o.getLieferdatum(), o.getLieferKw(), o.getWunschFixTermin(), o.getTeillieferung(), o.getLieferkonditionen(),
                    o.getValutaDatum(), o.getValutaTage(), RabattUtils.convertRabattToPercent(o.getBelegrabatt()), o.getAbVomWerk(), o.getKennzeichen(),
                    o.getGeraetenummer(), String.valueOf(o.getLaufnummer()), o.getErfasstAmDatum(), orderDateFormat.format(o.getErfasstVonZeit()),
                    orderDateFormat.format(o.getErfasstBisZeit()), o.getBelegtext(), o.getName1(), o.getName2(), o.getStrasse(), o.getPlz(), o.getOrt(),
                    o.getEmail(), o.getPreislistenkennzeichen(), o.getLaenderkennzeichen(), o.getZusatz1(), o.getZusatz2(), o.getZusatz3(),
                    o.getLieferant1Kommentar(), o.getLieferant2Kommentar(), o.getLieferant3Kommentar(), o.getLieferant4Kommentar(), o.getLieferant5Kommentar(),
                    o.getLieferant6Kommentar(), o.getLieferant7Kommentar(), o.getLieferant8Kommentar(), o.getLieferant9Kommentar(),
                    o.getLieferant10Kommentar(), o.getLieferant11Kommentar(), o.getLieferant12Kommentar(), o.getLieferant13Kommentar(),
                    o.getLieferant14Kommentar(), o.getLieferant15Kommentar(), o.getLieferant16Kommentar(), o.getLieferant17Kommentar(),
                    o.getLieferant18Kommentar(), o.getLieferant19Kommentar(), o.getLieferant20Kommentar(), o.getBesuchsvermerk(),// =21
                    o.getLieferant21Kommentar(), o.getLieferant22Kommentar(), o.getLieferant23Kommentar(), o.getLieferant24Kommentar(),
                    o.getLieferant25Kommentar(), o.getLieferant26Kommentar(), o.getLieferant27Kommentar(), o.getLieferant28Kommentar(),
                    o.getLieferant29Kommentar(), o.getLieferant30Kommentar(), o.getLieferant31Kommentar(), o.getLieferant32Kommentar(),
                    o.getLieferant33Kommentar(), o.getLieferant34Kommentar(), o.getLieferant35Kommentar(), o.getLieferant36Kommentar(),
                    o.getLieferant37Kommentar(), o.getLieferant38Kommentar(), o.getLieferant39Kommentar(), o.getLieferant40Kommentar()// 40

            };
        }
        // With the IngeGlas module, Zusatz3 is exported as an empty field, so the column count
        // stays the same.
        final boolean ingeGlasModuleActive = License.isModuleEnabled(rpCopyProtection, "RPModuleIngeGlas");
        // The customer number column is left empty here, so the #NEW# value itself is not
        // exported. The trailing fields carry the new customer's master data.
        return new String[] { "N", o.getBelegart(), "", o.getMitarbeiternummer(), o.getLieferdatum(), o.getLieferKw(), o.getWunschFixTermin(),
                o.getTeillieferung(), o.getLieferkonditionen(), o.getValutaDatum(), o.getValutaTage(), RabattUtils.convertRabattToPercent(o.getBelegrabatt()),
                o.getAbVomWerk(), o.getKennzeichen(), o.getGeraetenummer(), String.valueOf(o.getLaufnummer()), o.getErfasstAmDatum(),
                orderDateFormat.format(o.getErfasstVonZeit()), orderDateFormat.format(o.getErfasstBisZeit()), o.getBelegtext(), o.getName1(), o.getName2(),
                o.getStrasse(), o.getPlz(), o.getOrt(), o.getEmail(), o.getPreislistenkennzeichen(), o.getLaenderkennzeichen(), o.getZusatz1(),
                o.getZusatz2(), ingeGlasModuleActive ? "" : o.getZusatz3(), o.getNeu_sprachcode(), o.getNeu_plz(), o.getNeu_postfach(),
                o.getNeu_ansprechpartner(), o.getNeu_telefon(), o.getNeu_mobil(), o.getNeu_fax(), o.getNeu_mitarbeiternummer(), o.getNeu_nameBank(),
                o.getNeu_iban(), o.getNeu_einkaufsverband(), o.getNeu_ustCode() };
    }

    private String[] toExportArrayBestandskunde(final Order o) {
        final boolean isModuleHandelsvertretungenEnabled = License.isModuleEnabled(rpCopyProtection, "RPModuleHandelsvertretungen");

        if (isModuleHandelsvertretungenEnabled) {
            // One row holds a travel block, introduced by A, the current date and time and the
            // fixed word REISE, followed by a K block with the order data. The date and time are
            // taken at export time, not from the order.
            return new String[] { "A", DATE_FORMAT.format(new Date()), orderDateFormat.format(new Date()), "REISE", o.getVertreternummer(), o.getArbeitstag(),
                    o.getArbeitstagStart(), o.getArbeitstagEnde(), o.getKilometerVon(), o.getKilometerBis(), "K", o.getBelegart(), o.getKundennummer(),
                    o.getMitarbeiternummer(), o.getLieferdatum(), o.getLieferKw(), o.getWunschFixTermin(), o.getTeillieferung(), o.getLieferkonditionen(),
                    o.getValutaDatum(), o.getValutaTage(), RabattUtils.convertRabattToPercent(o.getBelegrabatt()), o.getAbVomWerk(), o.getKennzeichen(),
                    o.getGeraetenummer(), String.valueOf(o.getLaufnummer()), o.getErfasstAmDatum(), orderDateFormat.format(o.getErfasstVonZeit()),
                    orderDateFormat.format(o.getErfasstBisZeit()), o.getBelegtext(), o.getLieferant1Kommentar(), o.getLieferant2Kommentar(),
                    o.getLieferant3Kommentar(), o.getLieferant4Kommentar(), o.getLieferant5Kommentar(), o.getLieferant6Kommentar(), o.getLieferant7Kommentar(),
                    o.getLieferant8Kommentar(), o.getLieferant9Kommentar(), o.getLieferant10Kommentar(), o.getLieferant11Kommentar(),
                    o.getLieferant12Kommentar(), o.getLieferant13Kommentar(), o.getLieferant14Kommentar(), o.getLieferant15Kommentar(),
                    o.getLieferant16Kommentar(), o.getLieferant17Kommentar(), o.getLieferant18Kommentar(), o.getLieferant19Kommentar(),
                    o.getLieferant20Kommentar(), o.getBesuchsvermerk(), o.getLieferant21Kommentar(), o.getLieferant22Kommentar(),
                    o.getLieferant23Kommentar(), o.getLieferant24Kommentar(), o.getLieferant25Kommentar(), o.getLieferant26Kommentar(),
                    o.getLieferant27Kommentar(), o.getLieferant28Kommentar(), o.getLieferant29Kommentar(), o.getLieferant30Kommentar(),
                    o.getLieferant31Kommentar(), o.getLieferant32Kommentar(), o.getLieferant33Kommentar(), o.getLieferant34Kommentar(),
                    o.getLieferant35Kommentar(), o.getLieferant36Kommentar(), o.getLieferant37Kommentar(), o.getLieferant38Kommentar(),
                    o.getLieferant39Kommentar(), o.getLieferant40Kommentar()

            };
        }
        // As for new customers, the IngeGlas module blanks Zusatz3.
        final boolean ingeGlasModuleActive = License.isModuleEnabled(rpCopyProtection, "RPModuleIngeGlas");
        // Record type K with 31 fields, ending with the address and the Zusatz fields.
        return new String[] { "K", o.getBelegart(), o.getKundennummer(), o.getMitarbeiternummer(), o.getLieferdatum(), o.getLieferKw(), o.getWunschFixTermin(),
                o.getTeillieferung(), o.getLieferkonditionen(), o.getValutaDatum(), o.getValutaTage(), RabattUtils.convertRabattToPercent(o.getBelegrabatt()),
                o.getAbVomWerk(), o.getKennzeichen(), o.getGeraetenummer(), String.valueOf(o.getLaufnummer()), o.getErfasstAmDatum(), orderDateFormat.format(o
                        .getErfasstVonZeit()), orderDateFormat.format(o.getErfasstBisZeit()), o.getBelegtext(), o.getName1(), o.getName2(), o.getStrasse(),
                o.getPlz(), o.getOrt(), o.getEmail(), o.getPreislistenkennzeichen(), o.getLaenderkennzeichen(), o.getZusatz1(), o.getZusatz2(),  ingeGlasModuleActive ? "" : o.getZusatz3() };
    }

    /**
     * speichert die Orderdaten und zusätzlich die Prüfsumme des Exports in eine gemeinsame Datei in den Filesystem
     * 
     */
    private void saveOrderDataToFile(final String exportString, final boolean replaceExportFile) throws OperationFailedException {
        // Steps run in this order: write the lock file, remove the old checksum, write the data,
        // then write the new checksum and remove the lock. If the data write fails, the exception
        // leaves the lock file in place and no checksum file.
        try {
            final String lockMessage = outputFile.getName() + " is in use. Do not delete this file manually.";
            FileUtils.writeStringToFile(lockFile, lockMessage, Charset.defaultCharset(), false);
        } catch (final IOException e) {
            // Fehler beim Schreiben der Lock-Datei wird ignoriert
        }
        try {
            // Deleting the checksum before the write keeps a stale checksum from sitting next to a
            // changed file; deleteQuietly does not throw for a missing file.
            FileUtils.deleteQuietly(checksumFile);
        } catch (final Exception e) {
            // if checksum not exists - no prob!
        }

        try {
            // The append flag is the negation of replaceExportFile: true overwrites the file,
            // false appends to existing content.
            FileUtils.writeStringToFile(outputFile, exportString, Charset.defaultCharset(), !replaceExportFile);
        } catch (final IOException e) {
            throw new OperationFailedException(e);
        }

        try {
            // output file is written sucessfully => write the checksum
            final String sha1Hash = calculateSHA1HashOfFile(outputFile);
            FileUtils.writeStringToFile(checksumFile, sha1Hash, Charset.defaultCharset(), false);
            // The lock is removed only when the checksum was written, since both steps share this
            // try block.
            FileUtils.forceDelete(lockFile);
        } catch (final IOException e1) {
            // Fehler bei Prüfsumme/Lock-Datei werden ignoriert
        }
    }

    /**
     * speichert die Inventurdaten in eine eigene Datei im Filesystem
     * 
     */
    private void saveInventurDataToFile(final String exportString, final boolean replaceExportFile) throws OperationFailedException {
        // Uses the same lock handling as the order file but without a checksum, and the data is
        // always appended.
        try {
            final String lockMessage = inventurLockFile.getName() + " is in use. Do not delete this file manually.";
            FileUtils.writeStringToFile(inventurLockFile, lockMessage, Charset.defaultCharset(), false);
        } catch (final IOException e) {
            // Fehler beim Schreiben der Lock-Datei wird ignoriert
        }

        try {
            FileUtils.writeStringToFile(inventurOutputFile, exportString, Charset.defaultCharset(), true);
        } catch (final IOException e) {
            throw new OperationFailedException(e);
        }

        try {
            // Reached only when the data write succeeded; a thrown write leaves the lock file
            // behind.
            FileUtils.forceDelete(inventurLockFile);
        } catch (final IOException e1) {
            // Fehler beim Löschen der Lock-Datei wird ignoriert
        }
    }

    /**
     * speichert die Orderdaten und zusätzlich die Prüfsumme des Exports in getrennte Datei in den Filesystem
     * 
     */
    private void saveOrderDataToSingleFile(final String exportString, final boolean replaceExportFile, final String fileName) throws OperationFailedException {
        // The path is relative to the working directory, e.g. Belegnummer 4711 gives
        // EXPORT/Auftrag_4711.asc with .lock and .sha1 beside it. The instance's own export, lock
        // and checksum paths stay as they are.
        final File outputFile = new File("EXPORT", "Auftrag_" + fileName + ".asc");
        final File lockFile = new File(outputFile.getParentFile(), outputFile.getName() + ".lock");
        final File checksumFile = new File(outputFile.getParentFile(), outputFile.getName() + ".sha1");
        // Same step order as saveOrderDataToFile, applied to the per-order paths.
        try {
            final String lockMessage = outputFile.getName() + " is in use. Do not delete this file manually.";
            FileUtils.writeStringToFile(lockFile, lockMessage, Charset.defaultCharset(), false);
        } catch (final IOException e) {
            // Fehler beim Schreiben der Lock-Datei wird ignoriert
        }
        try {
            FileUtils.deleteQuietly(checksumFile);
        } catch (final Exception e) {
            // if checksum not exists - no prob!
        }

        try {
            // With replaceExportFile false, re-exporting the same Belegnummer adds to its existing
            // file.
            FileUtils.writeStringToFile(outputFile, exportString, Charset.defaultCharset(), !replaceExportFile);
        } catch (final IOException e) {
            throw new OperationFailedException(e);
        }

        try {
            // output file is written sucessfully => write the checksum
            final String sha1Hash = calculateSHA1HashOfFile(outputFile);
            FileUtils.writeStringToFile(checksumFile, sha1Hash, Charset.defaultCharset(), false);
            FileUtils.forceDelete(lockFile);
        } catch (final IOException e1) {
            // Fehler bei Prüfsumme/Lock-Datei werden ignoriert
        }
    }

    /**
     * berechnet SHA-1 Prüfsumme des als Parameter übergebenen Files
     * 
     * @param file
     * @return SHA-1 Prüfsumme des als Parameter übergebenen Files
     * @throws IOException
     */
    private String calculateSHA1HashOfFile(final File file) throws IOException {
        try {
            // Reads the file in 1024-byte chunks, so the file is hashed without loading it whole.
            final MessageDigest md = MessageDigest.getInstance("SHA1");
            try (final FileInputStream fis = new FileInputStream(file)) {
                byte[] dataBytes = new byte[1024];
                int nread = 0;
                while ((nread = fis.read(dataBytes)) != -1) {
                    md.update(dataBytes, 0, nread);
                }
            }
            byte[] mdbytes = md.digest();
            // Konvertierung in HEX-Format
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mdbytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two with a
                // leading zero. Byte 0x0A gives 266, "10a", then "0a"; byte 0xFF gives 511, "1ff",
                // then "ff". The 20 digest bytes yield 40 characters.
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers only handle IOException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Affects only rows built after the call; content already in files is not rewritten.
     */
    public void setColDelimiter(final String colDelimiter) {
        this.colDelimiter = colDelimiter;
    }

    /**
     * Like the column delimiter, this applies to every row built after the call, including
     * inventory rows.
     */
    public void setRowDelimiter(final String rowDelimiter) {
        this.rowDelimiter = rowDelimiter;
    }
}
