/*
 * Runs the HTTP server once for the whole class against a cleared H2 database with no licence. The
 * setup seeds a device and its employee's permissions, a login user, two ig_preise rows and two
 * ig_rabatte rows. The tests then send GET requests with query parameters and check status codes
 * and JSON bodies. The static injector and port are set in setup and shared by every test. The
 * counts of two rows depend on no test adding ig rows.
 */
package rp.transfer;

import com.google.inject.Injector;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.sql.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;

import belsaro.ApplicationPreferences;
import belsaro.Constants;
import belsaro.TestDatabase;
import belsaro.database.dao.IDeviceDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.IUserDao;
import belsaro.database.data.Device;
import belsaro.database.data.User;
import belsaro.licensing.RPCopyProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the server as the main window does (HttpProvider.startServer on the preference port) with
 * no licence file, and calls every endpoint over 127.0.0.1.
 */
class HttpProviderTest
{
    /**
     * DEVICE is the registered device id, and EMPLOYEE is the number of the employee the device
     * belongs to, whose permissions the Koziol endpoint reports.
     */
    private static final String DEVICE = "GERAET0001-4711";
    private static final String EMPLOYEE = "90207";

    private static Injector injector;
    private static int port;

    @BeforeAll
    static void startServer() throws Exception
    {
        // The database is cleared so the row counts and the empty order table checked later start
        // from a known state.
        injector = TestDatabase.create(TestDatabase.H2);
        TestDatabase.clear(injector);
        RPCopyProtection rpCopyProtection = injector.getInstance(RPCopyProtection.class);
        // The licence tests only hold when the default licence file is absent, and this assertion
        // stops the class early otherwise.
        rpCopyProtection.init(Constants.DEFAULT_LICENCE_FILE);
        assertEquals(RPCopyProtection.LicensingStatus.LICENSE_NOT_FOUND, rpCopyProtection.getLicensingStatus());

        Device device = new Device();
        device.setGeraeteNrStart(DEVICE);
        device.setMitarbeiterNr(EMPLOYEE);
        injector.getInstance(IDeviceDao.class).save(device);
        // EmployeeAccess may already hold this number from an earlier run; only a missing employee
        // is created, using getLastEmployeeId.
        Employee employee = EmployeeAccess.getEmployeeByNumber(EMPLOYEE);
        if (employee == null) {
            employee = EmployeeAccess.createEmployee(EmployeeAccess.getLastEmployeeId());
            employee.setNumber(EMPLOYEE);
        }
        // These three values are exactly what the permissions test expects back: one true flag,
        // one false flag and a Standard_Price name.
        employee.setPermission("EK_national_aktuell", true);
        employee.setPermission("Preise_USA_EK_aktuell", false);
        employee.setPermission("Standard_Price", "Preise_Retail_EK_aktuell");

        // This login, with password "geheim", is the one the authentication test uses.
        injector.getInstance(IUserDao.class).saveUser(new User("10001", "kunde@example.org"), "geheim");
        try (Connection conn = injector.getInstance(DataSource.class).getConnection()) {
            // The prices must come back formatted with a decimal comma and two places: 12.5
            // becomes "12,50" and 3 becomes "3,00".
            insert(conn, "INSERT INTO ig_preise (artikelnummer, verkaufsart, verkaufscode, preis, zeilenrabattZulassen) VALUES (?,?,?,?,?)",
                    "4711", "A", "VC1", 12.5, "J");
            insert(conn, "INSERT INTO ig_preise (artikelnummer, verkaufsart, verkaufscode, preis, zeilenrabattZulassen) VALUES (?,?,?,?,?)",
                    "4712", "A", "VC2", 3, "N");
            // A line discount is reported as a percentage: 0.05 becomes "5,00" and 0.125 becomes
            // "12,50".
            insert(conn, "INSERT INTO ig_rabatte (code, verkaufscode, zeilenrabatt) VALUES (?,?,?)", "R1", "VC1", 0.05);
            insert(conn, "INSERT INTO ig_rabatte (code, verkaufscode, zeilenrabatt) VALUES (?,?,?)", "R2", "VC2", 0.125);
        }

        // Binding port 0 lets the system pick a free port, and closing the socket releases it for
        // the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // startServer takes no port, so the preference must be set before it runs.
        injector.getInstance(ApplicationPreferences.class).setPortProtocol2_0(port);
        // The server starts on its own daemon thread so the test thread can go on and the JVM can
        // still exit. Checked exceptions are wrapped to fit the Runnable.
        Thread server = new Thread(() -> {
            try {
                HttpProvider.startServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        // Tries to connect every 100 ms and rethrows the ConnectException on the 101st failure,
        // roughly ten seconds in all.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (ConnectException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    void userAuthenticateChecksEmailAndPassword() throws Exception
    {
        // Right email and password give 200 with authenticated true.
        HttpResponse<String> ok = get("/user/authenticate", "email", "kunde@example.org", "pw", "geheim");
        assertEquals(200, ok.statusCode());
        assertTrue(new JSONObject(ok.body()).getBoolean("authenticated"));

        // A wrong password still answers with a JSON body, but with authenticated false.
        assertFalse(new JSONObject(get("/user/authenticate", "email", "kunde@example.org", "pw", "falsch").body()).getBoolean("authenticated"));
        // An unknown email gives 404.
        assertEquals(404, get("/user/authenticate", "email", "niemand@example.org", "pw", "geheim").statusCode());
        // Leaving out "pw" gives 400.
        assertEquals(400, get("/user/authenticate", "email", "kunde@example.org").statusCode());
    }

    @Test
    void igPreiseAndIgRabatteListEveryRowWithDevicePrices() throws Exception
    {
        // Both tables are listed in full, and each row is looked up by its key because the order
        // is not fixed.
        JSONArray preise = new JSONArray(get("/igpreise").body());
        assertEquals(2, preise.length());
        assertEquals("12,50", find(preise, "anr", "4711").getString("p"));
        assertEquals("3,00", find(preise, "anr", "4712").getString("p"));

        JSONArray rabatte = new JSONArray(get("/igrabatte").body());
        assertEquals(2, rabatte.length());
        assertEquals("5,00", find(rabatte, "co", "R1").getString("zr"));
        assertEquals("12,50", find(rabatte, "co", "R2").getString("zr"));
    }

    @Test
    void signingStoresTheSignatureUnderItsFileNameOnly() throws Exception
    {
        File signature = new File("signaturen", "sig-hd.png");
        // Removing an older copy means the check below proves this request wrote the file.
        signature.delete();

        // The file name carries a "../" prefix. The assertions show that only its base name is
        // kept, inside "signaturen", and that nothing lands in the working directory one level up.
        HttpResponse<String> response = get("/signing", "file", "UE5HREFUQQ==", "fn", "../sig-hd.png");

        assertTrue(new JSONObject(response.body()).getBoolean("success"));
        assertEquals("PNGDATA", new String(Files.readAllBytes(signature.toPath()), StandardCharsets.US_ASCII));
        assertFalse(new File("sig-hd.png").exists());
    }

    @Test
    void koziolPermissionsAreThoseOfTheDevicesEmployee() throws Exception
    {
        // The device id is resolved to the device's employee number, and that employee's
        // permissions are returned.
        JSONObject permissions = new JSONObject(get("/requestkoziolpermissions", "deviceId", DEVICE).body());
        assertTrue(permissions.getBoolean("EK_national_aktuell"));
        assertFalse(permissions.getBoolean("Preise_USA_EK_aktuell"));
        assertEquals("Preise_Retail_EK_aktuell", permissions.getString("Standard_Price"));

        // A device id that was never saved gives an "error" field, not permissions.
        assertEquals("Device not found", new JSONObject(get("/requestkoziolpermissions", "deviceId", "UNBEKANNT01").body()).getString("error"));

        // an employee without a standard price gets the permissions that are set
        Device device = new Device();
        // A second device whose employee has no Standard_Price set must report its flags without a
        // Standard_Price key.
        device.setGeraeteNrStart("GERAET0002");
        device.setMitarbeiterNr("90208");
        injector.getInstance(IDeviceDao.class).save(device);
        if (EmployeeAccess.getEmployeeByNumber("90208") == null) {
            EmployeeAccess.createEmployee(EmployeeAccess.getLastEmployeeId()).setNumber("90208");
        }
        EmployeeAccess.getEmployeeByNumber("90208").setPermission("EK_national_aktuell", true);
        permissions = new JSONObject(get("/requestkoziolpermissions", "deviceId", "GERAET0002").body());
        assertTrue(permissions.getBoolean("EK_national_aktuell"));
        assertFalse(permissions.has("Standard_Price"));
    }

    @Test
    void withoutLicenceTheDeviceEndpointsRefuseEvenARegisteredDevice() throws Exception
    {
        // "si" is the device's sync info. It uses the registered DEVICE, so any refusal comes from
        // the missing licence and not from an unknown device.
        String si = new JSONObject().put("dId", DEVICE).put("customerReq", true).put("customerSync", "2000-01-01T00:00:00").toString();
        String data = "{\"belege\":[{\"bNr\":\"A1\",\"kNr\":\"10001\",\"pos\":[{\"bNr\":\"A1\",\"aNr\":\"4711\",\"m\":\"1\",\"p\":\"12.50\"}]}]}";
        // The export file is deleted first so the later check proves the UVP change wrote nothing.
        new File(Constants.RPMODULE_UVP_EXPORTPATH).delete();

        assertEquals("Übertragung abgebrochen: Ihre Lizenzdatei ist ungültig!", new JSONObject(get("/data", "si", si).body()).getString("errorMessage"));

        // /info answers with status 500 and a plain-text body, not JSON.
        HttpResponse<String> info = get("/info");
        assertEquals(500, info.statusCode());
        assertEquals("Keine Lizenz gefunden", info.body().trim());

        // the refusal leaves the order window usable and stores nothing
        assertEquals(1, new JSONObject(get("/sendOrders", "si", si, "data", data).body()).getInt("errorCode"));
        assertFalse(injector.getInstance(ApplicationPreferences.class).getConfig().getBoolean("import_in_progress"));
        assertEquals(1, new JSONObject(get("/sendKoziolOrders", "si", si, "data", data).body()).getInt("errorCode"));
        assertTrue(injector.getInstance(IOrderDao.class).getAll().isEmpty());

        // Without a licence, these two endpoints answer "Device not found" even for the registered
        // DEVICE.
        assertEquals("Device not found", new JSONObject(get("/rpModuleChangeUvp", "deviceId", DEVICE, "articleNumber", "4711", "newUvp", "19.99").body()).getString("error"));
        assertFalse(new File(Constants.RPMODULE_UVP_EXPORTPATH).exists());
        assertEquals("Device not found", new JSONObject(get("/requestkoziolprices", "deviceId", DEVICE).body()).getString("error"));
    }


    /**
     * Binds each value to the placeholder at its 1-based position, so the values must follow the
     * order of the column list.
     */
    private static void insert(Connection conn, String sql, Object... values) throws Exception
    {
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * Returns the first object whose key holds the value, and otherwise fails with the whole array
     * in the message. getString throws if an object lacks the key.
     */
    private static JSONObject find(JSONArray array, String key, String value)
    {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).getString(key))) {
                return array.getJSONObject(i);
            }
        }
        throw new AssertionError(key + "=" + value + " fehlt in " + array);
    }

    /**
     * Sends the parameters in the query, as the devices do, to the context path with its trailing slash.
     */
    private static HttpResponse<String> get(String path, String... parameters) throws Exception
    {
        // Takes the arguments as name/value pairs, and an odd count fails at parameters[i + 1].
        // Only values are URL-encoded, so ("/x", "a", "b c") yields "/x/?a=b+c".
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < parameters.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(parameters[i]).append('=')
                    .append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path + "/" + query)).build();
        // A new HttpClient is built for each call, so no connection state carries between
        // requests.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
