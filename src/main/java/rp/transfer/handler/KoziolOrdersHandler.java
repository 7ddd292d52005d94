/*
 * Receives a batch of orders from a mobile device over HTTP, stores them and answers with a JSON
 * summary. The handle method checks the device id from the si parameter and reads the order JSON
 * through getOrderData. It then passes the belege array to importData. importData maps each order
 * and its positions into string maps through the two static key tables and saves them through the
 * DAOs. It also writes an export and, depending on preferences, starts threads that print a PDF or
 * mail it to the addresses gathered by compileNotificationMailRecipients. The shared
 * ApplicationPreferences supply the running order number, which importData reads and then advances
 * once per order.
 */
package rp.transfer.handler;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import pdf.KoziolAuftragPdf;
import pdf.PDFWriter;

import rp.Bzip;
import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.IPositionDao;
import belsaro.database.data.Order;
import belsaro.database.data.OrderFactory;
import belsaro.database.data.Position;
import belsaro.database.data.PositionFactory;
import belsaro.dataexport.OrderExporter;
import belsaro.documents.pdf.PdfAuftragFactory;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.DeviceAuthenticator;
import belsaro.licensing.RPCopyProtection;
import belsaro.utils.KeyTransferAdapter;

/**
 * Holds the collaborators injected by Guice; the two key tables are static, shared by all
 * instances and requests, and only read after class initialisation.
 */
public class KoziolOrdersHandler extends AbstractHandler {

    /**
     * Maps the short keys sent by the device (first argument) to the keys read later from the
     * order map (second argument), e.g. currencySymbol becomes curSymbol, which importData reads
     * back for the PDF. importData copies every entry for every order, so a key added here reaches
     * OrderFactory.create without further changes.
     */
    private static final List<KeyTransferAdapter> orderTransferList;
    static {
        orderTransferList = new ArrayList<KeyTransferAdapter>();

        orderTransferList.add(new KeyTransferAdapter("bNr", "belegnummer"));
        orderTransferList.add(new KeyTransferAdapter("bArt", "belegart"));
        orderTransferList.add(new KeyTransferAdapter("kNr", "kundennummer"));
        orderTransferList.add(new KeyTransferAdapter("mNr", "mitarbeiternummer"));
        orderTransferList.add(new KeyTransferAdapter("lDatum", "lieferDatum"));
        orderTransferList.add(new KeyTransferAdapter("lKW", "lieferKW"));
        orderTransferList.add(new KeyTransferAdapter("wFT", "wunschFixTermin"));
        orderTransferList.add(new KeyTransferAdapter("teillieferung", "teillieferung"));
        orderTransferList.add(new KeyTransferAdapter("lKonditionen", "lieferkonditionen"));
        orderTransferList.add(new KeyTransferAdapter("valutaDatum", "valutaDatum"));
        orderTransferList.add(new KeyTransferAdapter("valutaTage", "valutaTage"));
        orderTransferList.add(new KeyTransferAdapter("belegrabatt", "belegrabatt"));
        orderTransferList.add(new KeyTransferAdapter("abVomWerk", "abVomWerk"));
        orderTransferList.add(new KeyTransferAdapter("kennzeichen", "kennzeichen"));
        orderTransferList.add(new KeyTransferAdapter("dId", "geraetenummer"));
        orderTransferList.add(new KeyTransferAdapter("belegwert", "belegwert"));
        orderTransferList.add(new KeyTransferAdapter("erfasstVon", "erfasstVonZeit"));
        orderTransferList.add(new KeyTransferAdapter("erfasstBis", "erfasstBisZeit"));
        orderTransferList.add(new KeyTransferAdapter("aText", "belegtext"));
        orderTransferList.add(new KeyTransferAdapter("abFax", "abFax"));
        orderTransferList.add(new KeyTransferAdapter("abEmail", "abMail"));
        orderTransferList.add(new KeyTransferAdapter("name1", "name1"));
        orderTransferList.add(new KeyTransferAdapter("name2", "name2"));
        orderTransferList.add(new KeyTransferAdapter("strasse", "strasse"));
        orderTransferList.add(new KeyTransferAdapter("plz", "plz"));
        orderTransferList.add(new KeyTransferAdapter("ort", "ort"));
        orderTransferList.add(new KeyTransferAdapter("email", "email"));
        orderTransferList.add(new KeyTransferAdapter("preislistenkennzeichen", "preislistenkennzeichen"));
        orderTransferList.add(new KeyTransferAdapter("mpart_order", "mpart_order"));
        orderTransferList.add(new KeyTransferAdapter("sign", "signaturFile"));
        orderTransferList.add(new KeyTransferAdapter("lang", "lang"));
        orderTransferList.add(new KeyTransferAdapter("currencySymbol", "curSymbol"));
    }

    /**
     * Same kind of table for positions; bNr becomes gehoertZuBelegId, which importData later
     * compares with the order's belegnummer to attach each position to its order.
     */
    private static final List<KeyTransferAdapter> positionTransferList = new ArrayList<KeyTransferAdapter>();
    static {
        positionTransferList.add(new KeyTransferAdapter("bNr", "gehoertZuBelegId"));
        positionTransferList.add(new KeyTransferAdapter("aNr", "artikelnummer"));
        positionTransferList.add(new KeyTransferAdapter("m", "menge"));
        positionTransferList.add(new KeyTransferAdapter("p", "einzelpreis"));
        positionTransferList.add(new KeyTransferAdapter("pT", "positionstext"));
        positionTransferList.add(new KeyTransferAdapter("ld", "lieferdatum"));
        positionTransferList.add(new KeyTransferAdapter("b1", "b1"));
        positionTransferList.add(new KeyTransferAdapter("i", "image"));
        positionTransferList.add(new KeyTransferAdapter("lang", "lang"));
        positionTransferList.add(new KeyTransferAdapter("ean", "ean"));
        positionTransferList.add(new KeyTransferAdapter("b2", "b2"));
    }

    /**
     * Supplies the running order number as well as the print and mail switches, which are read
     * again for every imported order.
     */
    private ApplicationPreferences applicationPreferences;
    private IOrderDao orderDao;
    private IPositionDao positionDao;
    private PdfAuftragFactory pdfAuftragFactory;
    private OrderExporter orderExporter;
    private RPCopyProtection rpCopyProtection;
    private OrderFactory orderFactory;
    private DeviceAuthenticator deviceAuthenticator;

    /**
     * The customer DAO is not kept as a field; it is only passed into the OrderFactory created
     * here.
     */
    @Inject
    public KoziolOrdersHandler(ApplicationPreferences applicationPreferences, IOrderDao orderDao, IPositionDao positionDao,
                               ICustomerDao customerDao, PdfAuftragFactory pdfAuftragFactory,
                               OrderExporter orderExporter, RPCopyProtection rpCopyProtection, DeviceAuthenticator deviceAuthenticator) {
        this.applicationPreferences = applicationPreferences;
        this.orderDao = orderDao;
        this.positionDao = positionDao;
        this.pdfAuftragFactory = pdfAuftragFactory;
        this.orderExporter = orderExporter;
        this.rpCopyProtection = rpCopyProtection;
        this.deviceAuthenticator = deviceAuthenticator;
        this.orderFactory = new OrderFactory(customerDao);
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
                               throws IOException, ServletException {

        // si must hold a JSON object with a dId string; if that key is missing, getString throws a
        // JSONException before any response is set.
        JSONObject syncInfo = new JSONObject(request.getParameter("si"));
        String deviceId = syncInfo.getString("dId");


        String body;
        // Unregistered devices get errorCode 1, and their order data is neither decoded nor
        // imported.
        if (!deviceAuthenticator.isDeviceAuthenticated(deviceId)) {
            JSONObject errorMessage = new JSONObject();
            errorMessage.put("errorCode", 1);
            errorMessage.put("errorMessage", "Ihr Gerät ist nicht registriert. Bitte wenden Sie sich an den Support von Feldmark Software: info@feldmark.example");
            body = errorMessage.toString();
        } else {

            // See getOrderData for the two encodings the order payload may arrive in.
            String orderData = getOrderData(request);
            JSONObject ordersDictionary = new JSONObject(orderData);
            JSONObject confirmMessage = new JSONObject();
            // Without a belege key the reply is an empty JSON object and nothing is imported.
            if (ordersDictionary.has("belege")) {
                JSONArray ordersArray = ordersDictionary.getJSONArray("belege");
                // dataImport is false when a position lacks bNr or saving throws
                // OperationFailedException, and true otherwise.
                confirmMessage.put("dataImport", importData(ordersArray));
                JSONObject importedOrders = new JSONObject();
                for (int i = 0; i < ordersArray.length(); i++) {
                    importedOrders.put("belegnummer", ordersArray.getJSONObject(i).get("bNr"));
                    // anzPositionen is 0 for an order without a pos array, otherwise that array's
                    // length, e.g. 3 for three positions.
                    importedOrders.put("anzPositionen", ordersArray.getJSONObject(i).has("pos") ? ordersArray.getJSONObject(i).getJSONArray("pos").length() : 0);
                    importedOrders.put("kundennummer",  ordersArray.getJSONObject(i).get("kNr"));
                    importedOrders.put("datumVon", ordersArray.getJSONObject(i).get("erfasstVon"));
                    importedOrders.put("datumBis", ordersArray.getJSONObject(i).get("erfasstBis"));
                }
                confirmMessage.put("info", importedOrders);
            }
            // Bestätigungsnachricht
            body = confirmMessage.toString();
        }
        // Status 200 is sent in every case, including the unregistered-device error, so clients
        // must read errorCode or dataImport rather than the HTTP status.
        response.setContentType("text/javascript;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);

        response.getWriter().println(body);
        response.getWriter().flush();
    }

    /**
     * Returns the plain data parameter when it is present and non-empty. Otherwise it falls back
     * to data64, which carries the same JSON compressed with bzip and then Base64-encoded. It
     * undoes those two steps in reverse order: Base64 first, then bzip.
     */
    private String getOrderData(HttpServletRequest request) {
        String orderData = request.getParameter("data");
        if (orderData == null || orderData.isEmpty()) {

            String b64Compressed = request.getParameter("data64");

            // base64 decodieren
            byte[] encodedBytes = Base64.decodeBase64(b64Compressed.getBytes());

            // bzip decompress
            byte[] decompressed = Bzip.decompress(encodedBytes);
            // The decompressed bytes are read as UTF-8, so the result does not depend on the
            // platform charset.
            orderData = new String(decompressed, StandardCharsets.UTF_8);
        }

        return orderData;
    }

    /**
     * Works in two passes. The first converts every order and position into string maps, so a
     * position without bNr returns false before any order or position is saved. The second saves
     * each order and its matching positions, then exports, prints and mails. Returns true only
     * when both passes run to the end.
     */
    private boolean importData(@NotNull JSONArray orders) {
        List<Map<String, String>> orderObjects = new ArrayList<>();
        List<Map<String, String>> positionObjects = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {

            // Belegdaten übernehmen
            Map<String, String> map = new HashMap<String, String>();
            JSONObject orderJsonObject = orders.getJSONObject(i);

            // laufnummer is read from the preferences first and advanced with incrementOrderNumber
            // right after, once for each order in the batch.
            map.put("laufnummer", String.valueOf(applicationPreferences.getNextOrderNumber()));
            // laufnummer um einen erhöhen
            applicationPreferences.incrementOrderNumber();

            // Copies every entry of orderTransferList, so the map holds all target keys plus
            // laufnummer.
            for(KeyTransferAdapter adapter : orderTransferList) {
                map.put(adapter.getTargetKey(), adapter.getValue(orderJsonObject));
            }

            orderObjects.add(map);

            // Orders without a pos array add no positions but are still saved and exported.
            if(orderJsonObject.has("pos")) {
                // Belegpositionen übernehmen
                JSONArray positionen = orders.getJSONObject(i).getJSONArray("pos");
                for (int j = 0; j < positionen.length(); j++) {

                    JSONObject position = positionen.getJSONObject(j);

                    // A position without bNr cannot be matched to an order, so the whole batch is
                    // refused; maps built for earlier orders in this call are discarded too.
                    if (!position.has("bNr")) {
                        return false;
                    }

                    Map<String, String> posMap = new HashMap<>();
                    for(KeyTransferAdapter adapter : positionTransferList) {
                        posMap.put(adapter.getTargetKey(), adapter.getValue(position));
                    }

                    // vollstaendigeArtikelnummer mit der Artikelnummer belegen
                    posMap.put("vollstaendigeArtikelnummer", posMap.get("artikelnummer"));

                    // vollstaendigeArtikelnummer has just been set to the plain article number,
                    // e.g. aNr 1234 gives 1234 for both keys. The positions of all orders go into
                    // one flat list, which the second pass sorts back by bNr.
                    positionObjects.add(posMap);
                }
            }


        }

        // An OperationFailedException from the factory or a DAO stops the loop and returns false.
        // Orders that were already saved, exported or handed to a print thread stay as they are.
        try {
            for (Map<String, String> orderMap : orderObjects) {
                Order order = orderFactory.create(orderMap);
                // Beleg in Datenbank speichern
                List<Map<String, String>> orderPositionMapList = new ArrayList<>();
                // The order is saved before its positions are handled; each matching position then
                // has its gehoertZuBelegId switched from the device's belegnummer to this order's
                // laufnummer.
                orderDao.save(order);
                // The whole flat position list is scanned for each order, so a position is stored
                // for every order whose belegnummer equals its bNr.
                for (Map<String, String> positionMap : positionObjects) {
                    Position position = PositionFactory.create(positionMap);
                    // Example: a position with bNr A-7 matches the order with belegnummer A-7; its
                    // gehoertZuBelegId becomes that order's laufnummer, e.g. 42, or an empty
                    // string when laufnummer is null.
                    if (position.getGehoertZuBelegId().equals(order.getBelegnummer())) { // zusammengehörige Position und Beleg finden
                        Integer laufnr = order.getLaufnummer();
                        position.setGehoertZuBelegId(laufnr != null ? String.valueOf(laufnr) : "");
                        // A position without its own delivery date takes the order's delivery
                        // date.
                        if (Strings.isNullOrEmpty(position.getLieferdatum())) {
                            position.setLieferdatum(order.getLieferdatum());
                        }
                        positionDao.saveAndUpdateLagerbestand(position);
                        // The raw position map, not the Position object, is collected, because the
                        // PDF factory takes maps.
                        orderPositionMapList.add(positionMap);
                    }
                }
                // Belegexport erstellen
                orderExporter.exportOrder(order, false);
                // PDF erstellen && drucken
                final String sprache = orderMap.get("lang");
                // lang and curSymbol come from the device keys lang and currencySymbol through
                // orderTransferList.
                final String waehrungskennzeichen = orderMap.get("curSymbol");
                // Printing and mailing each run on their own thread per order, so the request does
                // not wait for them. Exceptions thrown there do not change the value importData
                // returns.
                if (applicationPreferences.getPrintAfterTransfer()) {
                    new Thread() {
                        @Override
                        public void run() {
                            KoziolAuftragPdf pdf = pdfAuftragFactory.createKoziolPdfAuftrag(order, orderPositionMapList, sprache, waehrungskennzeichen);
                            pdf.createPdf();
                            pdf.silentPrint();
                        }
                    }.start();
                }
                // Belegvorschau über Mail senden
                if (applicationPreferences.getSendMailAfterReceivedOrder()) {
                    new Thread() {
                        @Override
                        public void run() {
                            // The mail thread builds its own PDF, separate from the one made by
                            // the print thread.
                            sendNotificationMails(order, orderPositionMapList, sprache, waehrungskennzeichen);
                        }
                    }.start();
                }
            }
            return true;
        } catch (OperationFailedException e) {
            return false;
        }
    }

    /**
     * Mail mit PDF als Anhang versenden.
     */
    private void sendNotificationMails(Order order, List<Map<String, String>> positionMap, String sprache, String waehrungskennzeichen) {
        // No PDF is built and no mail is sent when no recipient is found.
        List<String> recipientMails = compileNotificationMailRecipients(order);
        if (recipientMails.isEmpty()) {
            return;
        }

        // One PDF file is created and attached to every mail in the loop below.
        PDFWriter pdf = pdfAuftragFactory.createKoziolPdfAuftrag(order, positionMap, sprache, waehrungskennzeichen);
        pdf.createPdf();
        File attachment = pdf.getFile();
        for (String email: recipientMails) {
            // Each recipient gets a separate mail sent with the SMTP settings from the
            // preferences. A MessagingException or IllegalArgumentException for one address is
            // printed, and the loop goes on with the next address.
            try {
                new belsaro.utils.MailSender(applicationPreferences.getSendMailFrom(), email, applicationPreferences.getSendMailHost(),
                        applicationPreferences.getSendMailUser(), applicationPreferences.getSendMailPassword(),
                        applicationPreferences.getSendMailUseTls())
                        .setSmtpPort(applicationPreferences.getSendMailPort())
                        .setSubject(getSubject(sprache))
                        .setMessage(getMessageText(sprache))
                        .setAttachment(attachment)
                        .send();
            }
            catch (MessagingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Collects up to three addresses in this order: the configured administration address, the
     * order's abMail, and the email of the employee whose number the order carries. Null or empty
     * values of the first two are skipped; the employee's address is added whenever that employee
     * is found.
     */
    private List<String> compileNotificationMailRecipients(Order order) {
        List<String> recipientMails = new ArrayList<String>(3);
        String companyAdministrationMail = applicationPreferences.getExportSendEmailToCompanyAdministration();
        if (!Strings.isNullOrEmpty(companyAdministrationMail)) {
            recipientMails.add(companyAdministrationMail);
        }
        String abMail = order.getAbMail();
        if(!Strings.isNullOrEmpty(abMail)) {
            recipientMails.add(abMail);
        }
        Employee employee = EmployeeAccess.getEmployeeByNumber(order.getMitarbeiternummer());
        if (employee != null) {
            recipientMails.add(employee.getPersonalDetails().getEmail());
        }

        return recipientMails;
    }

    /**
     * Chooses the subject by the lang value: french, english, or the German text for any other
     * value.
     */
    private String getSubject(String lang) {

        switch(lang) {
            case "french":
                return "Accusé de réception de lindenhof";
            case "english":
                return "Lindenhof acknowledgement receipt";
            default:
                return "Lindenhof Empfangsbestätigung";
        }
    }

    /**
     * Chooses the mail body by the same language rule as getSubject.
     */
    private String getMessageText(String lang) {

        switch(lang) {
            case "french":
                return "Attention, ce message est généré automatiquement suite à une commande passée sur le site de lindenhof.\n\n" +
                        "Vous trouverez dans l'annexe les détails de votre commande.";
            case "english":
                return "N.B., this is an automatically created e-mail initiated from the lindenhof APP order process.\n \n"
                        + "Please see the details in the attachment ";
            default:
                return "Achtung, dies ist eine automatisch generierte Nachricht, ausgeführt durch eine Bestellung aus der Lindenhof APP.\n\n" +
                        "Bitte entnehmen Sie die Details aus dem Anhang.";
        }
    }
}
