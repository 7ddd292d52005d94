/*
 * Serves every stored discount record as a JSON array: handle loads all IGRabatt entries through
 * the injected DAO, emits code, sales code and line discount per entry, and writes the array with
 * status 200. A DAO failure ends the request with status 500 and an empty body; in both cases the
 * request is marked handled so no later handler answers it.
 */
package belsaro.http.handler;

import com.google.inject.Inject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONArray;
import org.json.JSONObject;

import belsaro.database.dao.IIGRabattDao;
import belsaro.database.data.IGRabatt;
import belsaro.exceptions.OperationFailedException;
import belsaro.http.HttpModule;

public class IGRabattHandler extends AbstractHandler
{
    private IIGRabattDao rabattDao;
    private DecimalFormat priceFormat;

    @Inject
    public IGRabattHandler(IIGRabattDao rabattDao, @HttpModule.PriceDecimalFormat DecimalFormat priceFormat)
    {
        this.rabattDao = rabattDao;
        this.priceFormat = priceFormat;
    }

    @Override
    public void handle(String target, Request request, HttpServletRequest httpServletRequest, HttpServletResponse resp)
            throws IOException, ServletException
    {
        try {
            JSONArray array = new JSONArray();
            // Cloned per request because DecimalFormat carries mutable state and the injected
            // instance is shared.
            DecimalFormat format = (DecimalFormat) priceFormat.clone();

            for (IGRabatt rabatt : rabattDao.loadAll()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("co", rabatt.getCode());
                jsonObject.put("vc", rabatt.getVerkaufscode());
                // The stored discount is a fraction turned into a percentage before formatting:
                // BigDecimal 0.15 times 100 gives 15.00, which the price pattern then renders.
                jsonObject.put("zr", format.format(rabatt.getZeilenrabatt().multiply(new BigDecimal(100))));

                array.put(jsonObject);
            }

            resp.setContentType("text/javascript;charset=utf-8");
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.getWriter().write(array.toString());
            resp.getWriter().flush();
            request.setHandled(true);
        } catch (OperationFailedException e) {
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            request.setHandled(true);
            return;
        }
    }
}
