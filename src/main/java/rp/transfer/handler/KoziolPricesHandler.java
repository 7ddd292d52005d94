/*
 * Jetty handler that answers a device's request for the partner price cache. It checks the
 * deviceId parameter with the DeviceAuthenticator. An unknown device gets a JSON error object; a
 * known one gets the whole file read into memory and Base64-encoded, or the text "null" when the
 * file is absent. The status is 200 in every case.
 */
package rp.transfer.handler;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONObject;

import belsaro.Constants;
import belsaro.licensing.DeviceAuthenticator;

/**
 * Sends the partner price cache (Constants.KOZIOL_PREISE_ASC_ZIP_FILE) Base64-encoded to a
 * registered device, as CompleteDataHandler sends the back-order cache. Without the file the body
 * is "null".
 */
public class KoziolPricesHandler extends AbstractHandler {

    private DeviceAuthenticator deviceAuthenticator;

    @Inject
    public KoziolPricesHandler(DeviceAuthenticator deviceAuthenticator) {
        this.deviceAuthenticator = deviceAuthenticator;
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        String deviceId = request.getParameter("deviceId");

        String body;
        // A failed check still answers with status 200; only the body tells it apart.
        if (!deviceAuthenticator.isDeviceAuthenticated(deviceId)) {
            JSONObject payloadObject = new JSONObject();
            payloadObject.put("error", "Device not found");
            body = payloadObject.toString();
        } else {
            File partnerPreise = new File(Constants.KOZIOL_PREISE_ASC_ZIP_FILE);
            body = partnerPreise.isFile() ? Base64.encodeBase64String(Files.readAllBytes(partnerPreise.toPath())) : "null";
        }

        response.setContentType("text/javascript;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        // Marks the request handled so later Jetty handlers leave it alone.
        baseRequest.setHandled(true);

        response.getWriter().println(body);
        System.gc();
    }
}
