/*
 * Serves a device's request for a complete master-data sync over HTTP. handle parses the JSON in
 * the "si" parameter and runs the license, database, licensing-status and device checks; only when
 * all pass does it call loadData. loadData reads one request flag per data set from the same JSON.
 * For each set that is flagged, it calls a loader that queries a DAO from a start date in the sync
 * info and maps each row to a compact JSON object. The date and price formatters are instance
 * fields shared by all requests, so each use goes through a helper that locks the formatter. After
 * a successful load, the device's complete-sync flag is cleared.
 */
package rp.transfer.handler;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONArray;
import org.json.JSONObject;

import rp.ServerLog;
import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;
import rp.settings.employee.model.Permission;

import belsaro.Constants;
import belsaro.Main;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IDeviceDao;
import belsaro.database.dao.IDeviceStatusDao;
import belsaro.database.dao.IOpenPositionDao;
import belsaro.database.dao.IPriceDao;
import belsaro.database.dao.IVolumeOfSalesDao;
import belsaro.database.data.Article;
import belsaro.database.data.Customer;
import belsaro.database.data.Device;
import belsaro.database.data.OpenPosition;
import belsaro.database.data.Price;
import belsaro.database.data.VolumeOfSales;
import belsaro.database.sql.SQLConnectionTester;
import belsaro.exceptions.OperationFailedException;
import belsaro.http.HttpModule;
import belsaro.licensing.DeviceAuthenticator;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;

public class CompleteDataHandler extends AbstractHandler {
    public static final BigDecimal PRICE_ZERO = new BigDecimal("0");

    /**
     * Collaborators supplied once by Guice in the constructor and only read afterwards, so one
     * handler instance can serve concurrent requests with them.
     */
    private RPCopyProtection rpCopyProtection;
    private IPriceDao priceDao;
    private IArticleDao articleDao;
    private ICustomerDao customerDao;
    private IOpenPositionDao openPositionsDao;
    private IVolumeOfSalesDao volumeOfSalesDao;
    private IDeviceStatusDao deviceStatusDao;

    private DeviceAuthenticator authenticator;
    private IDeviceDao deviceDao;
    /**
     * Formats outgoing dates as day.month.four-digit-year. SimpleDateFormat keeps mutable state,
     * so this field is only used through formatSyncInfoDate, which synchronizes on it.
     */
    private SimpleDateFormat syncInfoDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Injected price formatter, qualified by HttpModule.PriceDecimalFormat. DecimalFormat is not
     * thread-safe either, so it is only used through formatPrice.
     */
    private DecimalFormat priceFormat;
    /**
     * Parses the incoming sync timestamps. The pattern has no zone part, and
     * DateFormat.parse(String) may stop before the end of the text, so a trailing offset such as
     * "+01:00" is not part of the parsed value.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Guice constructor; the two SimpleDateFormat fields are created per instance rather than
     * injected.
     */
    @Inject
    public CompleteDataHandler(
            RPCopyProtection rpCopyProtection,
            IPriceDao priceDao,
            IArticleDao articleDao,
            ICustomerDao customerDao,
            IOpenPositionDao openPositionsDao,
            IVolumeOfSalesDao volumeOfSalesDao,
            IDeviceStatusDao deviceStatusDao,
            DeviceAuthenticator authenticator,
            IDeviceDao deviceDao,
            @HttpModule.PriceDecimalFormat DecimalFormat priceFormat) {
        this.rpCopyProtection = rpCopyProtection;
        this.priceDao = priceDao;
        this.articleDao = articleDao;
        this.customerDao = customerDao;
        this.openPositionsDao = openPositionsDao;
        this.volumeOfSalesDao = volumeOfSalesDao;
        this.deviceStatusDao = deviceStatusDao;
        this.deviceDao = deviceDao;
        this.priceFormat = priceFormat;
        this.authenticator = authenticator;
    }

    @Override
    public void handle(
            String target,
            Request baseRequest,
            HttpServletRequest requestData,
            HttpServletResponse response)
            throws IOException, ServletException {
        // The parameter must hold a JSON object with at least a string "dId". Malformed JSON or a
        // missing key throws a JSONException here, before any response is written.
        String syncInfo = requestData.getParameter("si");

        JSONObject si = new JSONObject(syncInfo);

        String deviceId = si.getString("dId");

        // The device id is logged before any check, so rejected devices appear in the server log
        // as well.
        ServerLog.write("Kontaktanfrage (App-ID: " + deviceId + ")");

        String body = null;
        boolean dataLoaded = false;

        /* License unlocked */
        if (rpCopyProtection.getLicense().isPresent() && rpCopyProtection.getLicense().get().isValidNow()) {
            // The checks run in a fixed order: database reachable, licensing status acceptable,
            // device registered. The first one that fails decides the answer, and each failure
            // answers with errorCode 1 and a message. The connection tester is taken from the
            // static injector in Main rather than injected.
            if (!Main.getInjector().getInstance(SQLConnectionTester.class).checkConnection()) {
                ServerLog.write("Übertragung abgebrochen: Keine Verbindung zur Datenbank!");

                JSONObject errorMessage = new JSONObject();
                errorMessage.put("errorCode", 1);
                errorMessage.put("errorMessage", "Übertragung abgebrochen: Keine Verbindung zur Datenbank!");
                body = errorMessage.toString();
            } else if (rpCopyProtection.getLicensingStatus() == RPCopyProtection.LicensingStatus.INVALID_LICENSE
                    || rpCopyProtection.getLicensingStatus() == RPCopyProtection.LicensingStatus.LICENSE_NOT_FOUND
                    || rpCopyProtection.getLicensingStatus() == RPCopyProtection.LicensingStatus.NOT_INITIALIZED) {
                // Reached when a license object exists and is valid now, but the copy protection
                // still reports an invalid, missing or uninitialized state. The text matches the
                // outer else branch.
                ServerLog.write("Übertragung abgebrochen: Ihre Lizenzdatei ist ungültig!");

                JSONObject errorMessage = new JSONObject();
                errorMessage.put("errorCode", 1);
                errorMessage.put("errorMessage", "Übertragung abgebrochen: Ihre Lizenzdatei ist ungültig!");
                body = errorMessage.toString();
            } else if (!authenticator.isDeviceAuthenticated(deviceId)) {
                ServerLog.write("Unbekanntes Gerät...Übertragung abgebrochen");

                JSONObject errorMessage = new JSONObject();
                errorMessage.put("errorCode", 1);
                errorMessage.put(
                        "errorMessage",
                        "Ihr Gerät ist nicht registriert. Bitte wenden Sie sich an den Support von ExampleSoft: support@examplesoft.example");

                body = errorMessage.toString();
            } else {
                ServerLog.write("Gerät erkannt! Stammdaten werden zusammengestellt...");
                // This is the only path that sets dataLoaded, so the complete-sync flag is cleared
                // only after data was actually assembled.
                body = loadData(si, deviceId);
                dataLoaded = true;
            }
        } else {
            // Covers both a missing license and one that is not valid at this moment.
            ServerLog.write("Übertragung abgebrochen: Ihre Lizenzdatei ist ungültig!");

            JSONObject errorMessage = new JSONObject();
            errorMessage.put("errorCode", 1);
            errorMessage.put("errorMessage", "Übertragung abgebrochen: Ihre Lizenzdatei ist ungültig!");
            body = errorMessage.toString();
        }
        // Every branch answers with status 200, so the client must inspect errorCode in the body
        // to tell an error from data.
        response.setContentType("text/javascript;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        // Marks the request as handled so that Jetty does not pass it on to later handlers.
        baseRequest.setHandled(true);

        if (body != null) {
            // The whole body goes out as a single line. None of the shown branches leaves body
            // null, so the guard only matters if that changes.
            response.getWriter().println(body);
        }

        ServerLog.write("Übertragung abgeschlossen");
        if (dataLoaded) {
            try {
                // loadData has already sent the flag value read before this call. Clearing it
                // after the response means the next request from this device reports false. If
                // clearing fails, the stored flag keeps its old value and the error is swallowed.
                deviceStatusDao.setCompleteSyncRequired(deviceId, false);
            } catch (OperationFailedException e) {
                // ignored
            }
        }
        // System.gc only suggests a collection; the JVM is free to ignore it.
        System.gc();
    }

    private String loadData(JSONObject si, String deviceId) {
        // Collects one key per requested section. Any section whose loader fails or is not
        // requested is simply absent.
        JSONObject syncData = new JSONObject(); // ergebnisobjekt

        try {
            // completeSyncRequired
            boolean completeSyncRequired = deviceStatusDao.isCompleteSyncRequired(deviceId);
            syncData.put("completeSyncRequired", completeSyncRequired);
        } catch (OperationFailedException e1) {
            // When the status cannot be read, the device is told a complete sync is required, so
            // an unknown state errs towards a full transfer.
            syncData.put("completeSyncRequired", true);
        }

        // A section runs only when its key is present and true. getBoolean accepts a boolean or
        // the strings "true"/"false"; any other value throws a JSONException that leaves handle.
        if (si.has("customerReq")) {
            if (si.getBoolean("customerReq")) {
                ServerLog.write("Kundendaten angefordert...sende Daten...");
                JSONArray objects = loadCustomerData(si);
                // A loader returns null on a DAO or date-parse failure. The key is then left out,
                // so to the client a failed section looks the same as one that was not requested.
                if (objects != null) {
                    syncData.put("customers", objects);
                }
            }
        }

        System.gc();

        if (si.has("articleReq")) {
            if (si.getBoolean("articleReq")) {
                ServerLog.write("Artikeldaten angefordert...sende Daten...");
                JSONArray objects = loadArticleData(si);
                if (objects != null) {
                    syncData.put("articles", objects);
                }
            }
        }

        System.gc();

        if (si.has("priceReq")) {
            if (si.getBoolean("priceReq")) {
                ServerLog.write("Preise angefordert...sende Daten...");
                JSONArray objects = loadPriceData(si);
                if (objects != null) {
                    syncData.put("prices", objects);
                }
            }
        }

        System.gc();

        if (si.has("oitemsReq")) {
            if (si.getBoolean("oitemsReq")) {
                ServerLog.write("Offene Posten angefordert...sende Daten...");
                // Unlike the other loaders, this one lets runtime exceptions escape, so a failure
                // here can abort the whole request instead of omitting one section.
                JSONArray objects = loadOpenItemData2(si);
                if (objects != null) {
                    syncData.put("openitems", objects);
                }
            }
        }

        System.gc();

        if (si.has("volumeOfSalesReq")) {
            if (si.getBoolean("volumeOfSalesReq")) {
                ServerLog.write("Umsätze angefordert...sende Daten...");
                JSONArray objects = loadVolumeOfSalesData(si);
                if (objects != null) {
                    syncData.put("volumeofsales", objects);
                }
            }
        }

        System.gc();

        if (si.has("notdelReq")) {
            if (si.getBoolean("notdelReq")) {
                ServerLog.write("Rückstandsdaten angefordert...sende Daten...");

                // timestamp auslesen
                Integer fromTimeStamp = si.getInt("notdelSyncTS");

                try {
                    File rueck = new File(Constants.RUECK_ASC_ZIP_FILE);

                    // lastModified is in milliseconds and is divided down to whole seconds before
                    // the comparison. Example: a file modified at 5,500 ms gives 5, and a
                    // notdelSyncTS of 5 takes the "null" branch. A file that does not exist
                    // reports 0, so it also takes that branch for any timestamp of zero or more.
                    if (rueck.lastModified() / 1000 <= fromTimeStamp.intValue()) {
                        // When this branch is taken, the whole response body is the four-character
                        // text null, not the JSON object built above.
                        return "null";
                    }

                    // Otherwise the body is the Base64 text of the zip file, in place of the
                    // collected JSON. A read failure falls through to the JSON return below.
                    return encodeFileToBase64Binary(Constants.RUECK_ASC_ZIP_FILE);

                } catch (IOException e) {
                    // nothing happens
                }
            }
        }

        System.gc();

        // Normal result: the JSON object with the completeSyncRequired flag and every section that
        // loaded.
        return syncData.toString();
    }

    /**
     * Reads the whole file into memory and encodes it with commons-codec Base64 in unchunked form,
     * without line breaks. The output is pure ASCII, so the String constructor's default charset
     * does not change the text.
     */
    private String encodeFileToBase64Binary(String fileName) throws IOException {

        File file = new File(fileName);
        byte[] bytes = loadFile(file);
        byte[] encoded = Base64.encodeBase64(bytes);

        return new String(encoded);
    }

    /**
     * Returns the file's full contents as a byte array sized from File.length at the moment of the
     * call.
     */
    private static byte[] loadFile(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {

            long length = file.length();
            byte[] bytes = new byte[(int) length];

            int offset = 0;
            int numRead = 0;
            // A single read may return fewer bytes than asked, so the loop keeps filling from
            // offset until the array is full or read returns -1 at end of stream. Example: a
            // 10-byte file read as 6 and then 4 bytes ends with offset 10.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                // Reached when the stream ended early, for example because the file shrank after
                // its length was taken. Bytes added after that moment are not read.
                throw new IOException("Could not completely read file " + file.getName());
            }

            // The input stream is closed automatically; return bytes
            return bytes;
        }
    }

    /**
     * Builds the customer section, narrowing the DAO query by the device's employee permissions or
     * by its employee list. It returns null only when the DAO reports OperationFailedException.
     */
    private JSONArray loadCustomerData(JSONObject si) {
        try {
            ServerLog.write("** [s Sync Info] Start compressing customer data", ServerLog.LOG_DEBUG);
            String deviceId = si.getString("dId");
            // A null device skips both permission branches, so all three criteria sets stay empty.
            // That is the same state the Kunden_Alle permission produces.
            Device device = deviceDao.getByGeraetenummerStart(deviceId);
            // Every P in the timestamp becomes +, so an offset sent as P01:00 reads as +01:00. A
            // missing "customerSync" key throws a JSONException that is not caught here.
            String fromDate = si.getString("customerSync").replace("P", "+");
            Date startCriteria = null;
            try {
                // Unlike the other loaders, an unparseable date does not drop the section: the
                // query runs with a null start instead.
                startCriteria = parseDate(fromDate);
            } catch (ParseException e) {
                startCriteria = null;
            }
            // The end of the range is always null, so the query is open-ended towards the present.
            Date endCriteria = null;

            Set<String> vertreternummernCriteria = new HashSet<>();
            Set<String> kundentypenCriteria = new HashSet<>();
            Set<String> laenderkennzeichenCriteria = new HashSet<>();
            // The module-based permission branch is checked first and takes precedence. The
            // employee-list branch is used only when that module is not enabled for the license,
            // or when the employee-number condition fails before it.
            if (device != null && isKoziolModuleActivated()) {
                Employee employee;
                // The employee is looked up only when the device names one. With no number, or no
                // matching employee, all criteria stay empty.
                if (device.getMitarbeiterNr() != null && (employee = EmployeeAccess.getEmployeeByNumber(device.getMitarbeiterNr())) != null) {
                    // laenderkennzeichen
                    Permission p = employee.getPermission("Kunden_Laenderkennzeichen");
                    if (isPermissionGranted(p)) {
                        laenderkennzeichenCriteria.addAll(p.getCodes());
                    }
                    // kundentyp
                    p = employee.getPermission("Kunden_Typ");
                    if (isPermissionGranted(p)) {
                        kundentypenCriteria.addAll(p.getCodes());
                    }
                    // vertreter
                    p = employee.getPermission("Kunden_Vertreterbezogen");
                    if (isPermissionGranted(p)) {
                        // Restricts customers to the employee's own representative number, not to
                        // codes stored in the permission.
                        vertreternummernCriteria.add(employee.getNumber());
                    }
                    // alle ??
                    p = employee.getPermission("Kunden_Alle");
                    // Checked last on purpose: a granted Kunden_Alle empties all three sets and
                    // overrides what the earlier permissions added. Example: country codes {A, B}
                    // plus Kunden_Alle end as three empty sets.
                    if (isPermissionGranted(p)) {
                        vertreternummernCriteria.clear();
                        kundentypenCriteria.clear();
                        laenderkennzeichenCriteria.clear();
                    }
                }
            } else if (device != null && device.nurMitarbeiterBezogeneDatenTransferieren()) {
                // The device's own employee number plus its additional employees become the
                // representative filter. The HashSet collapses a number that appears in both.
                vertreternummernCriteria.addAll(Arrays.asList(device.getMitarbeiterNr()));
                List<String> zusaetzlicheMitarbeiter = device.getZusaetzlicheMitarbeiterAsList();
                vertreternummernCriteria.addAll(zusaetzlicheMitarbeiter);
            }

            List<Customer> result =
                    customerDao.loadCustomersByCriteria(
                            startCriteria,
                            endCriteria,
                            vertreternummernCriteria,
                            kundentypenCriteria,
                            laenderkennzeichenCriteria);
            JSONArray data = new JSONArray();
        for (Customer customer : result) {
                JSONObject jsobj = new JSONObject();
                // org.json's put with a null value removes the key, so null customer fields are
                // simply absent from the object rather than sent as JSON null.
                jsobj.put("knr", customer.getKundennummer());
                jsobj.put("ktyp", customer.getKundentyp());
                jsobj.put("kgrp", customer.getKundengruppe());
                jsobj.put("kbz", customer.getKurzbezeichnung());
                jsobj.put("n1", customer.getName1());
                jsobj.put("n2", customer.getName2());
                jsobj.put("s", customer.getStrasseHausnr());
                jsobj.put("plz", customer.getPostleitzahl());
                jsobj.put("o", customer.getOrt());
                jsobj.put("ap", customer.getAnsprechpartner());
                jsobj.put("vnr", customer.getVertreternummer());
                jsobj.put("t", customer.getTelefon());
                jsobj.put("m", customer.getMobiltelefon());
                jsobj.put("f", customer.getFax());
                jsobj.put("ml", customer.getEmail());
                jsobj.put("lkz", customer.getLaenderkennzeichen());
                if (customer.getSprachkennzeichen() != null) {
                    // The language code is written only when present; when absent, the key is left
                    // out.
                    jsobj.put("skz", customer.getSprachkennzeichen().getValue());
                }
                jsobj.put("plkz", customer.getPreislistenkennzeichen());
                // A missing price group is sent as 0 rather than left out.
                jsobj.put("pg", customer.getPreisgruppe() != null ? customer.getPreisgruppe().getValue() : 0);
                jsobj.put("plZwang", customer.getPreislistenzwang());
                jsobj.put("r1", customer.getRabatt1());
                jsobj.put("r2", customer.getRabatt2());
                jsobj.put("bNdB", customer.getBankName());
                jsobj.put("bBlz", customer.getBankleitzahlIban());
                jsobj.put("bKto", customer.getKontonummer());
                jsobj.put("eNa", customer.getEinkaufsverbandName());
                jsobj.put("eNr", customer.getEinkaufsverbandNummer());
                jsobj.put("lk", customer.getLieferkonditionen());
                jsobj.put("zA", customer.getZahlungsart());
                jsobj.put("sv", customer.getSperrvermerk().getValue());
                jsobj.put("sg", customer.getSperrgrund());
                jsobj.put("uGV", customer.getUmsatzGesamtVorjahr());
                jsobj.put("uGA", customer.getUmsatzGesamtAktuellesJahr());
                // Twelve monthly values for the previous year (uV1 to uV12) and twelve for the
                // current year (uA1 to uA12); the key suffix is the month number.
                jsobj.put("uV1", customer.getUmsatzVorjahr(Customer.Month.JANUARY));
                jsobj.put("uV2", customer.getUmsatzVorjahr(Customer.Month.FEBRUARY));
                jsobj.put("uV3", customer.getUmsatzVorjahr(Customer.Month.MARCH));
                jsobj.put("uV4", customer.getUmsatzVorjahr(Customer.Month.APRIL));
                jsobj.put("uV5", customer.getUmsatzVorjahr(Customer.Month.MAY));
                jsobj.put("uV6", customer.getUmsatzVorjahr(Customer.Month.JUNE));
                jsobj.put("uV7", customer.getUmsatzVorjahr(Customer.Month.JULY));
                jsobj.put("uV8", customer.getUmsatzVorjahr(Customer.Month.AUGUST));
                jsobj.put("uV9", customer.getUmsatzVorjahr(Customer.Month.SEPTEMBER));
                jsobj.put("uV10", customer.getUmsatzVorjahr(Customer.Month.OCTOBER));
                jsobj.put("uV11", customer.getUmsatzVorjahr(Customer.Month.NOVEMBER));
                jsobj.put("uV12", customer.getUmsatzVorjahr(Customer.Month.DECEMBER));
                jsobj.put("uA1", customer.getUmsatzAktuellesJahr(Customer.Month.JANUARY));
                jsobj.put("uA2", customer.getUmsatzAktuellesJahr(Customer.Month.FEBRUARY));
                jsobj.put("uA3", customer.getUmsatzAktuellesJahr(Customer.Month.MARCH));
                jsobj.put("uA4", customer.getUmsatzAktuellesJahr(Customer.Month.APRIL));
                jsobj.put("uA5", customer.getUmsatzAktuellesJahr(Customer.Month.MAY));
                jsobj.put("uA6", customer.getUmsatzAktuellesJahr(Customer.Month.JUNE));
                jsobj.put("uA7", customer.getUmsatzAktuellesJahr(Customer.Month.JULY));
                jsobj.put("uA8", customer.getUmsatzAktuellesJahr(Customer.Month.AUGUST));
                jsobj.put("uA9", customer.getUmsatzAktuellesJahr(Customer.Month.SEPTEMBER));
                jsobj.put("uA10", customer.getUmsatzAktuellesJahr(Customer.Month.OCTOBER));
                jsobj.put("uA11", customer.getUmsatzAktuellesJahr(Customer.Month.NOVEMBER));
                jsobj.put("uA12", customer.getUmsatzAktuellesJahr(Customer.Month.DECEMBER));
                jsobj.put("op", customer.getOffenePosten());
                jsobj.put("opf", customer.getOffenePostenFaellig());
                jsobj.put("z1", customer.getZusatz1());
                jsobj.put("z2", customer.getZusatz2());

                jsobj.put("geo", customer.getKoordinaten());
                jsobj.put("k", customer.getKommentare());
                jsobj.put("debprgr", customer.getDebitorenpreisgruppe());
                jsobj.put("debrbtgr", customer.getDebitorenrabattgruppe());
                jsobj.put("adr2", customer.getAdresse2());
                jsobj.put("vtrn", customer.getVertreterName());
                jsobj.put("vtrtel", customer.getVertreterTelefon());
                jsobj.put("kdnr1", customer.getKundennummer1());
                jsobj.put("kdnr2", customer.getKundennummer2());
                jsobj.put("kdnr3", customer.getKundennummer3());
                jsobj.put("kdnr4", customer.getKundennummer4());
                jsobj.put("kdnr5", customer.getKundennummer5());
                jsobj.put("kdnr6", customer.getKundennummer6());
                jsobj.put("kdnr7", customer.getKundennummer7());
                jsobj.put("kdnr8", customer.getKundennummer8());
                jsobj.put("kdnr9", customer.getKundennummer9());
                jsobj.put("kdnr10", customer.getKundennummer10());
                jsobj.put("kdnr11", customer.getKundennummer11());
                jsobj.put("kdnr12", customer.getKundennummer12());
                jsobj.put("kdnr13", customer.getKundennummer13());
                jsobj.put("kdnr14", customer.getKundennummer14());
                jsobj.put("kdnr15", customer.getKundennummer15());
                jsobj.put("kdnr16", customer.getKundennummer16());
                jsobj.put("kdnr17", customer.getKundennummer17());
                jsobj.put("kdnr18", customer.getKundennummer18());
                jsobj.put("kdnr19", customer.getKundennummer19());
                jsobj.put("kdnr20", customer.getKundennummer20());
            // One JSON object per customer, in the order the DAO returned them.
            data.put(jsobj);
        }

            return data;
        } catch (OperationFailedException e) {
            // fall through to null result
    }

        // Reached only after a DAO failure; loadData then leaves out the customers key.
        return null;
    }

    /**
     * A permission the employee does not have (null) counts the same as one that is present but
     * not granted.
     */
    private boolean isPermissionGranted(final Permission p) {
        return p != null && p.isGranted();
    }

    private Date parseDate(String text) throws ParseException {
        // Locking the shared formatter keeps concurrent requests from corrupting its internal
        // calendar. The same holds for the two helpers below.
        synchronized (dateFormat) {
            return dateFormat.parse(text);
        }
    }

    private String formatSyncInfoDate(Date date) {
        synchronized (syncInfoDateFormat) {
            return syncInfoDateFormat.format(date);
        }
    }

    private String formatPrice(Object price) {
        synchronized (priceFormat) {
            return priceFormat.format(price);
        }
    }

    /**
     * True only when a license object exists and enables the named module. Validity in time is
     * checked separately in handle.
     */
    private boolean isKoziolModuleActivated() {
        Optional<License> license = rpCopyProtection.getLicense();
        return license.isPresent() && license.get().isModuleEnabled("RPModuleKoziol");
    }

    private void formatAndMapPriceIfNotNull(JSONObject jsonObject, String key, BigDecimal price) {
        // Despite the name, zero prices are also skipped. compareTo ignores scale, so both 0 and
        // 0.00 are left out, whereas equals would treat 0.00 as different from ZERO. Example: 1.50
        // is formatted and put; 0.00 leaves the key absent.
        if (price != null && price.compareTo(BigDecimal.ZERO) != 0) {
            jsonObject.put(key, formatPrice(price));
        }
    }

    /**
     * Builds the article section from articles in the date range starting at articleSync. A parse
     * or DAO failure returns null; a missing articleSync key throws out of the method.
     */
    private JSONArray loadArticleData(JSONObject syncInfo) {
        try {
            String fromDate = syncInfo.getString("articleSync").replace("P", "+");
            Date from = parseDate(fromDate);
            List<Article> articles = articleDao.loadArticlesInDateRange(from, null);
            JSONArray articleData = new JSONArray();
            for (Article article : articles) {
                JSONObject articleObj = new JSONObject();
                articleObj.put("anr", article.getArtikelnummer());
                articleObj.put("bc1", article.getBarcode());
                articleObj.put("bez1De", article.getBezeichnung1deutsch());
                articleObj.put("bez2De", article.getBezeichnung2deutsch());
                // Each of the four prices is sent only when non-null and non-zero, so the client
                // must treat a missing key as no price.
                formatAndMapPriceIfNotNull(articleObj, "p1", article.getPreis1());
                formatAndMapPriceIfNotNull(articleObj, "p2", article.getPreis2());
                formatAndMapPriceIfNotNull(articleObj, "p3", article.getPreis3());
                formatAndMapPriceIfNotNull(articleObj, "p4", article.getPreis4());
                articleObj.put("ve", article.getPreis1AbMenge());
                articleObj.put("p1AM", article.getPreis1AbMenge());
                articleObj.put("p2AM", article.getPreis2AbMenge());
                articleObj.put("p3AM", article.getPreis3AbMenge());
                articleObj.put("p4AM", article.getPreis4AbMenge());
                formatAndMapPriceIfNotNull(articleObj, "aktnP", article.getAktionspreis());
                // Promotion dates are sent as day.month.year strings and only when set.
                if (article.getAktionVonDatum() != null) {
                    articleObj.put("aktnVD", formatSyncInfoDate(article.getAktionVonDatum()));
                }
                if (article.getAktionBisDatum() != null) {
                    articleObj.put("aktnBD", formatSyncInfoDate(article.getAktionBisDatum()));
                }
                articleObj.put("lgr1", article.getLagerbestand());
                articleObj.put("bd1", article.getBestelldatum1());
                articleObj.put("bm1", article.getBestellmenge1());
                articleObj.put("bd2", article.getBestelldatum2());
                articleObj.put("bm2", article.getBestellmenge2());
                articleObj.put("bd3", article.getBestelldatum3());
                articleObj.put("bm3", article.getBestellmenge3());
                articleObj.put("rbrk", article.getRubrik());
                // Empty or null groups are replaced by fixed German placeholder texts, so the
                // client always receives a non-empty group name.
                articleObj.put("wrngrp", Strings.isNullOrEmpty(article.getWarengruppe()) ? "Keine Warengruppe" : article.getWarengruppe());
                articleObj.put("artklgrp", Strings.isNullOrEmpty(article.getArtikelgruppe()) ? "Keine Artikelgruppe" : article.getArtikelgruppe());
                // The reversed Guava converter turns the article's series back into its string
                // form for transfer.
                articleObj.put("serie", Article.SERIEN_STRING_CONVERTER.reverse().convert(article.getSerien()));
                articleObj.put("stts", article.getStatus());
                articleObj.put("sttstxt", article.getStatustext());
                articleObj.put("asfhrng", article.getAusfuehrung());
                articleObj.put("bc2", article.getBarcode2());
                articleObj.put("bc3", article.getAktionspreis2());
                articleObj.put("bc4", article.getLagerbestand2());
                articleObj.put("bz1En", article.getBezeichnung1englisch());
                articleObj.put("bz2En", article.getBezeichnung2englisch());
                articleObj.put("bz1Fr", article.getBezeichnung1franzoesisch());
                articleObj.put("bz2Fr", article.getBezeichnung2franzoesisch());
                articleObj.put("bz1Nl", article.getBezeichnung1niederlaendisch());
                articleObj.put("bz2Nl", article.getBezeichnung2niederlaendisch());
                articleObj.put("kzTop", article.getKennzeichenTopseller());
                articleObj.put("kzSonder", article.getKennzeichenSonderangebot());
                articleObj.put("kzNeu", article.getKennzeichenNeuheit());
                formatAndMapPriceIfNotNull(articleObj, "uvp", article.getUvp());
                articleObj.put("umv", article.getUmverpackung());
                articleObj.put("b1Sp", article.getBezeichnung1spanisch());
                articleObj.put("b2Sp", article.getBezeichnung2spanisch());
                articleObj.put("kat4", Strings.isNullOrEmpty(article.getArtikelkategorie4()) ? "Keine 4. Kategorie" : article.getArtikelkategorie4());
                articleObj.put("stueckLiNr", Article.STUECKLISTENNUMMERN_STRING_CONVERTER.reverse().convert(article.getStuecklistennummern()));
                // Boolean flags are sent as the strings "1" and "0" rather than JSON booleans.
                articleObj.put("istStueckLi", article.getStuecklisteJaNein() ? "1" : "0");
                articleObj.put("istFarbArt", article.getFarbartikelJaNein() ? "1" : "0");
                articleObj.put("grkz", article.getGruppenkennzeichen());
                articleObj.put("artrbgrp", article.getArtikelrabattgruppe());
                articleObj.put("artbild", article.getArtikelbild());
                articleObj.put("matrixFarbNr", article.getFarbnummer());
                articleObj.put("matrixGrNr", article.getGroessennummer());
                articleObj.put("matrixKz", article.getMatrixkennzeichen());
                articleObj.put("artikelquerverweise", article.getArtikelquerverweise());
                articleObj.put("lieferantenartikelnummer", article.getLieferantenArtikelnummer());
                articleObj.put("lieferantenname", article.getLieferantenName());
                articleObj.put("lieferantennummer", article.getLieferantenNummer());
                articleObj.put("artikelrabattfaehig", article.getArtikelrabattfaehig());
                articleObj.put("artikelsortierung", article.getArtikelsortierung());
                articleData.put(articleObj);
            }
            return articleData;
        } catch (ParseException | OperationFailedException e) {
            return null;
        }
    }

    /**
     * Builds the price section. The catch-all below turns any exception, including a missing
     * priceSync key, into a null result, so the prices key is then left out.
     */
    private JSONArray loadPriceData(JSONObject si) {
        try {
            String fromDate = si.getString("priceSync").replace("P", "+");
            Date start = parseDate(fromDate);
            List<Price> prices = priceDao.loadPricesInDateRange(start, null);
            Iterator<Price> iterator = prices.iterator();
            JSONArray priceData = new JSONArray();
            while (iterator.hasNext()) {
                Price price = iterator.next();
                JSONObject priceObj = new JSONObject();
                priceObj.put("preislistenkennzeichen", price.getPreislistenkennzeichen());
                priceObj.put("artikelnummer", price.getArtikelnummer());
                priceObj.put("kundennummer", price.getKundennummer());
                // The price group is sent as a string, unlike in the customer section, where it is
                // a number.
                priceObj.put("preisgruppe", String.valueOf(price.getPreisgruppe()));
                priceObj.put("waehrungskennzeichen", price.getWaehrungskennzeichen());
                // The first price is always sent, zero included; prices 2 to 4 follow the
                // skip-zero rule.
                priceObj.put("preis1", formatPrice(price.getPreis1()));
                formatAndMapPriceIfNotNull(priceObj, "preis2", price.getPreis2());
                formatAndMapPriceIfNotNull(priceObj, "preis3", price.getPreis3());
                formatAndMapPriceIfNotNull(priceObj, "preis4", price.getPreis4());
                // Minimum quantities are sent only when non-zero.
                if (price.getPreis2AbMenge() != 0) {
                    priceObj.put("preis2AbMenge", price.getPreis2AbMenge());
                }
                if (price.getPreis3AbMenge() != 0) {
                    priceObj.put("preis3AbMenge", price.getPreis3AbMenge());
                }
                if (price.getPreis4AbMenge() != 0) {
                    priceObj.put("preis4AbMenge", price.getPreis4AbMenge());
                }
                priceObj.put("I_Kennzeichen", price.getKennzeichen());
                priceObj.put("I_Zusatz", price.getZusatz());
                priceData.put(priceObj);
                // Each Price is removed from the DAO's list once it has been mapped, so the list
                // shrinks as the JSON grows. The list must support removal; otherwise the
                // exception is caught below and the section is left out.
                iterator.remove();
            }
            return priceData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the open-items section. The catch rethrows runtime exceptions, including a
     * JSONException for a missing oitemsSync key. Checked exceptions and Errors yield null.
     */
    private JSONArray loadOpenItemData2(JSONObject si) {
        try {
            String fromDate = si.getString("oitemsSync").replace("P", "+");
            Date start = parseDate(fromDate);
            List<OpenPosition> openPositions =
                    openPositionsDao.loadOpenPositionsInDateRange(start, null);
            JSONArray openPositionsData = new JSONArray();
            for (OpenPosition openPosition : openPositions) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("kundennummer", openPosition.getKundennummer());
                jsonObj.put("laufnummer", openPosition.getLaufnummer());
                jsonObj.put("belegnummer", openPosition.getBelegnummer());
                Date belegdatum = openPosition.getBelegdatum();
                // Missing dates are sent as empty strings, unlike the article promotion dates,
                // which are left out.
                String formattedBelegdatum =
                        belegdatum != null ? formatSyncInfoDate(belegdatum) : "";
                jsonObj.put("belegdatum", formattedBelegdatum);
                // Amounts follow the skip-zero rule, so an item with a remaining amount of zero
                // has no restbetrag key.
                formatAndMapPriceIfNotNull(jsonObj, "ursprungsbetrag", openPosition.getUrsprungsbetrag());
                formatAndMapPriceIfNotNull(jsonObj, "restbetrag", openPosition.getRestbetrag());
                Date faelligkeitsdatum = openPosition.getFaelligkeitsdatum();
                String formattedFaelligkeitsdatum =
                        faelligkeitsdatum != null ? formatSyncInfoDate(faelligkeitsdatum) : "";
                jsonObj.put("faelligkeitsdatum", formattedFaelligkeitsdatum);
                jsonObj.put("zusatz1", openPosition.getZusatz1());
                openPositionsData.put(jsonObj);
            }
            return openPositionsData;
        } catch (Throwable e) {
            // Only RuntimeExceptions escape. A ParseException or OperationFailedException, and
            // also an Error, end in a null result.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            return null;
        }
    }

    /**
     * Builds the sales-volume section with the same failure handling as the price loader: any
     * exception gives null.
     */
    private JSONArray loadVolumeOfSalesData(JSONObject si) {
        try {
            String fromDate = si.getString("volumeOfSalesSync").replace("P", "+");
            Date start = parseDate(fromDate);
            List<VolumeOfSales> volumeOfSales =
                    volumeOfSalesDao.loadVolumeOfSalesInDateRange(start, null);
            Iterator<VolumeOfSales> iterator = volumeOfSales.iterator();

            JSONArray volumeOfSalesData = new JSONArray();

            while (iterator.hasNext()) {
                VolumeOfSales object = iterator.next();
                JSONObject volumeOfSalesObject = new JSONObject();
                volumeOfSalesObject.put("vertreter", object.getVertreter());
                volumeOfSalesObject.put("kundennummer", object.getKundennummer());
                volumeOfSalesObject.put("periode", object.getPeriode());
                // The amount is always formatted, zero included, unlike the optional price fields.
                volumeOfSalesObject.put("umsatz", formatPrice(object.getUmsatz()));
                volumeOfSalesObject.put("produktgruppe", object.getProduktgruppe());
                volumeOfSalesObject.put("gebaeckgruppe", object.getGebaeckgruppe());
                volumeOfSalesObject.put("jahr", object.getJahr());
                volumeOfSalesObject.put("monat", object.getMonat());
                volumeOfSalesObject.put("artikelnummer", object.getArtikelnummer());
                volumeOfSalesData.put(volumeOfSalesObject);
                // Removes each mapped entry from the DAO's list while walking it, as in the price
                // loader, so the list must support removal.
                iterator.remove();
        }

            return volumeOfSalesData;
        } catch (Exception e) {
            return null;
    }
    }
}
