/*
 * Records a price change sent by a device as one semicolon-separated line appended to the file at
 * Constants.RPMODULE_UVP_EXPORTPATH. handle checks the deviceId and maps it through the device
 * record to an employee. It then builds the line from articleNumber, newUvp, the employee number,
 * the device id and the current time. The reply is a JSON success flag that tells whether the
 * append worked.
 */
package rp.transfer.handler;

import com.google.inject.Inject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONObject;

import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;

import belsaro.Constants;
import belsaro.database.dao.IDeviceDao;
import belsaro.database.data.Device;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.DeviceAuthenticator;

public class RPModuleChangeUVPHandler extends AbstractHandler {

    private DeviceAuthenticator deviceAuthenticator;
    private IDeviceDao deviceDao;

    @Inject
    public RPModuleChangeUVPHandler(DeviceAuthenticator deviceAuthenticator, IDeviceDao deviceDao) {
        this.deviceAuthenticator = deviceAuthenticator;
        this.deviceDao = deviceDao;
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        String deviceId = request.getParameter("deviceId");

        // Unauthenticated devices get the error Device not found, and nothing is written.
        if (!deviceAuthenticator.isDeviceAuthenticated(deviceId)) {
            JSONObject payloadObject = new JSONObject();
            payloadObject.put("error", "Device not found");
            response.setContentType("text/javascript;charset=utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            baseRequest.setHandled(true);

            response.getWriter().println(payloadObject.toString());
            System.gc();
            return;
        }

        Device device = null;
        try {
            // Only the first 10 characters of the id are used for the lookup, e.g. ABCDEFGHIJKL
            // becomes ABCDEFGHIJ. A lookup failure is ignored and leaves device null, just as an
            // unknown device does.
            device = deviceDao.getByGeraetenummerStart(deviceId.length() > 10 ? deviceId.substring(0, 10) : deviceId);
        } catch (OperationFailedException e) {
            // do nothing.
        }

        String employeeNumber = device != null ? device.getMitarbeiterNr() : null;
        Employee employee = EmployeeAccess.getEmployeeByNumber(employeeNumber);

        String articleNumber = request.getParameter("articleNumber");
        String newUvp = request.getParameter("newUvp");

        // Without an employee the employee field of the record stays empty.
        String employeeToken = (employee != null) ? employee.getNumber() : "";

        String exportString = "";
        if (articleNumber != null) {
            // Semicolons and line breaks are stripped from the client values, so each record stays
            // one line with five fields, e.g. 12;34 becomes 1234; a missing parameter leaves its
            // field empty.
            exportString += articleNumber.replaceAll("[;\\r\\n]", ""); exportString += ";";
        } else
            exportString += ";";

        if (newUvp != null) {
            exportString += newUvp.replaceAll("[;\\r\\n]", ""); exportString += ";";
        } else
            exportString += ";";

        if (employeeToken != null) {
            exportString += employeeToken; exportString += ";";
        } else
            exportString += ";";

        if (deviceId != null) {
            exportString += deviceId; exportString += ";";
        } else
            exportString += ";";

        Calendar cal = Calendar.getInstance();
        Date time = cal.getTime();
        // The no-argument SimpleDateFormat uses the default pattern and locale, so the timestamp
        // format depends on the JVM's settings.
        DateFormat formatter = new SimpleDateFormat();
        exportString += formatter.format(time);

        // hinzufügen Zeilenumbruch
        exportString += "\r\n";

        // The file is opened in append mode, so earlier records are kept. Any exception while
        // opening or writing sets success to false instead of failing the request.
        boolean exported = true;
        try {
            FileWriter fstream = new
                    FileWriter(new File(Constants.RPMODULE_UVP_EXPORTPATH),true);
            BufferedWriter fout = new BufferedWriter(fstream);
            fout.append(exportString);
            fout.close();
        } catch(Exception e) {
            exported = false;
        }

        // Zurücksenden JSON an Programm
        JSONObject payloadObject = new JSONObject();
        payloadObject.put("success", exported);
        response.setContentType("text/javascript;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);

        response.getWriter().println(payloadObject.toString());
        System.gc();
    }
}
