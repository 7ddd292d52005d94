/*
 * Accepts an HTTP upload of orders, replies to the client at once and runs the import in the
 * background. handle first checks the database connection. It then registers the device named in
 * the "si" parameter and reads the order JSON from "data" or from the compressed "data64"
 * parameter. It hands that JSON to ImportExecutor, and each resulting order passes through
 * ReciptProcessor on the RxJava io scheduler. The shared config property "import_in_progress" is
 * set true before the import and set back to false when the import completes or fails, when the
 * device is unregistered, and on any other failure. Errors meant for the client are written as
 * JSON with errorCode 1 under HTTP status 200, so the client must check the body rather than the
 * status.
 */
package belsaro.http.handler.orders;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONArray;
import org.json.JSONObject;

import rp.Bzip;

import belsaro.ApplicationPreferences;
import belsaro.Main;
import belsaro.database.data.Order;
import belsaro.database.sql.SQLConnectionTester;
import belsaro.exceptions.DeviceNotAuthenticatedException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReceiveOrdersHandler extends AbstractHandler {

    private ApplicationPreferences applicationPreferences;
    private ImportExecutor importExecutor;
    private DeviceContactEventHandler deviceContactEventHandler;
    private ReciptProcessor reciptProcessor;

    /**
     * Guice supplies these dependencies; SQLConnectionTester is instead fetched from Main's
     * injector on every request.
     */
    @Inject
    public ReceiveOrdersHandler(ApplicationPreferences applicationPreferences,
                                DeviceContactEventHandler deviceContactEventHandler,
                                ImportExecutor importExecutor,
                                ReciptProcessor reciptProcessor) {
        this.applicationPreferences = applicationPreferences;
        this.deviceContactEventHandler = deviceContactEventHandler;
        this.importExecutor = importExecutor;
        this.reciptProcessor = reciptProcessor;
    }


    /**
     * The confirmation is written straight after subscribing, so the reply reports what was parsed
     * from the upload, not whether the import, printing or mailing succeeded.
     */
    @Override
    public void handle(String target, final Request request, HttpServletRequest httpServletRequest, final HttpServletResponse response) throws IOException, ServletException {
        final JSONObject ordersDictionary;

        // This check runs before onPreImport, so a database outage never sets the import flag. If
        // writing the error reply itself throws an IOException, it is rethrown wrapped through
        // onUncaughtErrorOccured.
        if (!Main.getInjector().getInstance(SQLConnectionTester.class).checkConnection()) {
            try {
                onDatabaseConnectionInterrupted(request, response);
            } catch (IOException e) {
                onUncaughtErrorOccured(e);
            }
            return;
        }

        try {
            onPreImport(request);
            final String orderData = getOrderData(request);
            // The body is parsed before the import starts, so a body that is not a JSON object
            // throws here. The Throwable catch below then clears the flag before any order is
            // imported.
            ordersDictionary = new JSONObject(orderData);
            importExecutor
                    .execute(orderData)
                    .flatMap(new Func1<List<Order>, Observable<? extends Order>>() {
                        @Override
                        public Observable<? extends Order> call(List<Order> orders) {
                            return Observable.from(orders);
                        }
                    })
                    .flatMap(new Func1<Order, Observable<? extends Order>>() {
                        @Override
                        public Observable<? extends Order> call(Order order) {
                            return reciptProcessor.process(order);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Subscriber<Order>() {
                        @Override
                        public void onCompleted() {
                            onPostImport(Optional.<Throwable>absent());
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            onPostImport(Optional.of(throwable));
                        }

                        // Emitted orders are ignored; only completion or failure matters here, and
                        // either one clears the flag.
                        @Override
                        public void onNext(Order ignored) {
                        }
                    });
            response.setContentType("text/javascript;charset=utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().write(createConfirmationMessage(ordersDictionary));
            response.getWriter().flush();
            request.setHandled(true);

        } catch (DeviceNotAuthenticatedException deviceNotAuthenticatedException) {
            onDeviceNotAuthenticated(request, response);
        } catch (Throwable t){
            onUncaughtErrorOccured(t);
        }
    }

    /**
     * The flag is set before the device check, so every exit after this call has to clear it. The
     * "si" parameter holds JSON whose dId field names the device.
     */
    private void onPreImport(Request request) throws DeviceNotAuthenticatedException {
        applicationPreferences.getConfig().setProperty("import_in_progress", true);

        String postData = request.getParameter("si");
        String deviceId = JsonPath.read(postData, "$.dId");

        deviceContactEventHandler.onDeviceConnected(deviceId);
    }

    /**
     * Runs on an io thread when the import stream ends. A failure is only printed, because the
     * reply has already been sent.
     */
    private void onPostImport(Optional<Throwable> error) {
        applicationPreferences.getConfig().setProperty("import_in_progress", false);
        if (error.isPresent()) {
            error.get().printStackTrace();
        }
    }

    private void onDeviceNotAuthenticated(Request request, HttpServletResponse response) throws IOException {
        applicationPreferences.getConfig().setProperty("import_in_progress", false);
        JSONObject errorMessage = new JSONObject();
        errorMessage.put("errorCode", 1);
        errorMessage.put("errorMessage", "Ihr Gerät ist nicht registriert. Bitte wenden Sie sich an den Support von Beispielfirma: info@beispielfirma.example");

        response.setContentType("text/javascript;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        response.getWriter().println(errorMessage.toString());
        response.getWriter().flush();
        request.setHandled(true);
    }

    /**
     * Writes the same error shape as for an unregistered device but leaves the flag alone, because
     * it runs before onPreImport has set it.
     */
    private void onDatabaseConnectionInterrupted(Request request, HttpServletResponse response) throws IOException {
        JSONObject errorMessage = new JSONObject();
        errorMessage.put("errorCode", 1);
        errorMessage.put("errorMessage", "Datenbank-Verbindung server-seitig unterbrochen.");

        response.setContentType("text/javascript;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        response.getWriter().println(errorMessage.toString());
        response.getWriter().flush();
        request.setHandled(true);
    }

    /**
     * Always throws: it clears the flag first, then wraps the cause in an IOException so that the
     * failure propagates out of handle.
     */
    private void onUncaughtErrorOccured(Throwable t) throws IOException {
        applicationPreferences.getConfig().setProperty("import_in_progress", false);
        throw new IOException(t);
    }

    /**
     * Builds the reply from the uploaded JSON, not from the imported orders. With a "belege" array
     * it sets dataImport to true and adds an info object; without one the reply is the empty
     * object {}.
     */
    private String createConfirmationMessage(JSONObject ordersDictionary) {
        JSONObject confirmMessage = new JSONObject();
        if(ordersDictionary.has("belege")){
            JSONArray ordersArray = ordersDictionary.getJSONArray("belege");
            confirmMessage.put("dataImport", true);
            JSONObject importedOrders = new JSONObject();

            for (int i = 0; i < ordersArray.length(); i++) {
                importedOrders.put("belegnummer", ordersArray.getJSONObject(i).get("bNr"));
                // anzPositionen is the length of the entry's "pos" array; for example, three
                // positions give 3. An entry without "pos" gives 0 instead of throwing.
                importedOrders.put("anzPositionen", ordersArray.getJSONObject(i).has("pos") ? ordersArray.getJSONObject(i).getJSONArray("pos").length() : 0);
                importedOrders.put("kundennummer", ordersArray.getJSONObject(i).get("kNr"));
                importedOrders.put("datumVon", ordersArray.getJSONObject(i).get("erfasstVon"));
                importedOrders.put("datumBis", ordersArray.getJSONObject(i).get("erfasstBis"));
            }
            confirmMessage.put("info", importedOrders);
        }
        return confirmMessage.toString();
    }

    /**
     * Plain JSON in "data" takes precedence. Only when "data" is null or empty is "data64" read,
     * Base64-decoded, passed through Bzip.decompress and read as UTF-8.
     */
    private String getOrderData(Request request) {
        String orderData = request.getParameter("data");
        if (Strings.isNullOrEmpty(orderData)) {
            String b64Compressed = request.getParameter("data64");
            byte[] encodedBytes = Base64.decodeBase64(b64Compressed.getBytes());
            byte[] decompressed = Bzip.decompress(encodedBytes);
            orderData = new String(decompressed, StandardCharsets.UTF_8);
        }
        return orderData;
    }

}
