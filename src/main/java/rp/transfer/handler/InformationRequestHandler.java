/*
 * Answers an HTTP request with a JSON summary of the installed licence: the enabled modules, the
 * server version, the validity dates, the accepted device numbers and six customer colour settings
 * from the preferences. The licence is read once in the constructor; without one, every request
 * gets status 500 and a plain-text message. Device numbers come from the licence itself for schema
 * version 1 and from the stored devices otherwise.
 */
package rp.transfer.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IDeviceDao;
import belsaro.database.data.Device;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;

public class InformationRequestHandler extends AbstractHandler {
    private ApplicationPreferences applicationPreferences;
    private IDeviceDao deviceDao;
    /**
     * Null when the copy protection reports no licence; handle checks this before building any
     * response.
     */
    private License license;

    @Inject
    public InformationRequestHandler(final ApplicationPreferences applicationPreferences,
                                     final RPCopyProtection rpCopyProtection, final IDeviceDao deviceDao) {
        this.applicationPreferences = applicationPreferences;
        this.deviceDao = deviceDao;
        this.license = rpCopyProtection.getLicense().isPresent() ? rpCopyProtection.getLicense().get() : null;
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        if (license == null) {
            response.setContentType("text/plain");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.getWriter().println("Keine Lizenz gefunden");
            // Marking the request handled stops the handler list from passing it to further
            // handlers.
            baseRequest.setHandled(true);
            return;
        }

        JsonResponse resp = new JsonResponse();

        // module enablement
        for (String module : license.getAllEnabledModuleIdentifiers()) {
            // Only enabled modules are listed, each mapped to true; a disabled module is absent
            // rather than false.
            resp.modules.put(module, true);
        }

        // server
        resp.server.version = license.getServerVersion();

        // licence
        resp.licence.acceptsAllDevices = license.acceptsAllDevices();
        resp.licence.validFrom = license.getValidFrom();
        resp.licence.validUntil = license.getValidUntil();
        resp.licence.devices = compileDeviceIdentifierList();

        // kundenSperrvermerk
        resp.kundenSperrvermerk.add(applicationPreferences.getCustomerColorGreen());
        // The list order green, yellow, red, blue, grey, black is all that tells the client which
        // value is which, since the JSON holds a bare array under kunden_sperrvermerk.
        resp.kundenSperrvermerk.add(applicationPreferences.getCustomerColorYellow());
        resp.kundenSperrvermerk.add(applicationPreferences.getCustomerColorRed());
        resp.kundenSperrvermerk.add(applicationPreferences.getCustomerColorBlue());
        resp.kundenSperrvermerk.add(applicationPreferences.getCustomerColorGrey());
        resp.kundenSperrvermerk.add(applicationPreferences.getCustomerColorBlack());

        // assemble the response
        Gson gson = new GsonBuilder().setDateFormat("dd.MM.yyyy").create();
        String body = gson.toJson(resp);

        response.setContentType("text/javascript;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);
        response.getWriter().println(body);
    }

    private Set<String> compileDeviceIdentifierList() {
        if (license == null) {
            return Collections.emptySet();
        }

        // Any version other than 1 takes the start device number of each stored device; duplicates
        // collapse in the set.
        if (license.getLicenseSchemaVersion() == 1) {
            return license.getAllDeviceIdentifiers();
        } else {
            try {
                final List<Device> devices = deviceDao.getAll();
                final Set<String> deviceIdSet = new HashSet<String>(devices.size());
                for (Device device : devices) {
                    deviceIdSet.add(device.getGeraeteNrStart());
                }
                return deviceIdSet;
            } catch (OperationFailedException e) {
                // A failed database read yields an empty device list in the response rather than
                // an error status.
                return Collections.emptySet();
            }
        }
    }

    private static class JsonResponse {
        private Server server = new Server();
        private Licence licence = new Licence();
        private Map<String, Boolean> modules = new HashMap<String, Boolean>();
        @SerializedName("kunden_sperrvermerk")
        private List<Integer> kundenSperrvermerk = new ArrayList<Integer>();

        private static class Server {
            private String version;
        }

        private static class Licence {
            private Set<String> devices = new HashSet<String>();
            private Date validFrom;
            private Date validUntil;
            /**
             * Sent alongside devices, which is filled even when this flag is true.
             */
            @SerializedName("accept_all_devices")
            private boolean acceptsAllDevices;
        }

        public JsonResponse() {}
    }
}
