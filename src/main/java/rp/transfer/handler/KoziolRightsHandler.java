/*
 * Answers a device's request for its employee's price permissions as JSON. handle looks up the
 * device by the deviceId parameter, follows it to the employee, and reports a boolean for each of
 * five price permissions plus the value of Standard_Price. An unknown device or a failing lookup
 * produces an error object instead, and every reply uses status 200.
 */
package rp.transfer.handler;

import com.google.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONObject;

import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;
import rp.settings.employee.model.Permission;

import belsaro.database.dao.IDeviceDao;
import belsaro.database.data.Device;
import belsaro.exceptions.OperationFailedException;

public class KoziolRightsHandler extends AbstractHandler {

    private IDeviceDao deviceDao;

    @Inject
    public KoziolRightsHandler(IDeviceDao deviceDao) {
        this.deviceDao = deviceDao;
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        try {
            String deviceId = request.getParameter("deviceId");
            // The full id is passed to getByGeraetenummerStart; a null result ends the request
            // with the error Device not found.
            Device device = deviceDao.getByGeraetenummerStart(deviceId);
            if (device == null) {
                JSONObject payloadObject = new JSONObject();
                payloadObject.put("error", "Device not found");
                response.setContentType("text/javascript;charset=utf-8");
                response.setStatus(HttpServletResponse.SC_OK);
                baseRequest.setHandled(true);

                response.getWriter().println(payloadObject.toString());
                System.gc();
                return;
            }

            String employeeNumber = device.getMitarbeiterNr();

            Employee employee = EmployeeAccess.getEmployeeByNumber(employeeNumber);

            JSONObject payloadObject = new JSONObject();
            // If no employee has the device's number, the reply is an empty JSON object.
            if (employee != null) {

                // A permission the employee does not have is left out of the reply rather than
                // sent as false, so clients must handle a missing key.
                Permission p = employee.getPermission("EK_national_aktuell");
                if (p != null) {
                    payloadObject.put("EK_national_aktuell", p.isGranted());
                }

                p = employee.getPermission("Preise_Retail_EK_aktuell");
                if (p != null) {
                    payloadObject.put("Preise_Retail_EK_aktuell", p.isGranted());
                }

                p = employee.getPermission("Preise_USA_EK_aktuell");
                if (p != null) {
                    payloadObject.put("Preise_USA_EK_aktuell", p.isGranted());
                }

                p = employee.getPermission("Preise_GB_EK_Pfund_aktuell");
                if (p != null) {
                    payloadObject.put("Preise_GB_EK_Pfund_aktuell", p.isGranted());
                }

                p = employee.getPermission("Preise_Kanada_EK_Can_aktuell");
                if (p != null) {
                    payloadObject.put("Preise_Kanada_EK_Can_aktuell", p.isGranted());
                }

                // For Standard_Price the permission's value is sent instead of its granted flag.
                p = employee.getPermission("Standard_Price");
                if (p != null) {
                    payloadObject.put("Standard_Price", p.getValue());
                }
            }

            response.setContentType("text/javascript;charset=utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            baseRequest.setHandled(true);

            if (payloadObject != null) {
                response.getWriter().println(payloadObject.toString());
            }
            System.gc();
        } catch (OperationFailedException e) {
            // A failing device lookup is reported as an error object with status 200, just like an
            // unknown device.
            JSONObject errorObject = new JSONObject();
            errorObject.put("error", "Device lookup failed");
            response.setContentType("text/javascript;charset=utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            baseRequest.setHandled(true);
            response.getWriter().println(errorObject.toString());
        }
    }

}
