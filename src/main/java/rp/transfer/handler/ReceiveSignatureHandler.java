/*
 * Stores a signature image uploaded by a device. handle decodes the Base64 file parameter and
 * writes the bytes, under the name given in fn, into a signaturen directory relative to the
 * working directory. It then replies with a JSON success flag.
 */
package rp.transfer.handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONObject;

public class ReceiveSignatureHandler extends AbstractHandler {

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        // The file parameter carries Base64 text, and its bytes are decoded into the raw file
        // content.
        String syncInfo = new String(request.getParameter("file").getBytes(), "UTF-8");
        // base64 decodieren
        byte[] encodedBytes = Base64.decodeBase64(syncInfo.getBytes());
        String filename = request.getParameter("fn");
        boolean success = true;

        // The name from fn is cut to its last part with getName, e.g. a/b/sig.png is stored as
        // signaturen/sig.png.
        File dir = new File("signaturen");

        try {
            // mkdir returns false when the directory already exists, and that result is ignored.
            dir.mkdir();
        } catch(Exception e) {
        }

        // nur den Dateinamen verwenden, keine Verzeichnisanteile
        FileOutputStream stream = new FileOutputStream(new File(dir, new File(filename).getName()));
        try {
            stream.write(encodedBytes);
        } catch (Exception e) {
            // A failed write is reported as success false; the finally block closes the stream in
            // both cases.
            success = false;
        } finally {
            stream.close();
        }


        JSONObject jsonResponseObject = new JSONObject();
        jsonResponseObject.put("success", success);


        String body = jsonResponseObject.toString();
        response.setContentType("text/javascript;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);
        if (body != null) {
            response.getWriter().println(body);
        }
    }
}
