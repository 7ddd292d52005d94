/*
 * Serves every stored price as a JSON array over Jetty: handle loads all IGPreis records through
 * the injected DAO, maps each to a short-keyed object with the price text formatted by the
 * injected DecimalFormat, and writes the whole array in one response. A DAO failure ends the
 * request with status 500 and no body, and the request is marked handled on both paths.
 */
package belsaro.http.handler;

import com.google.inject.Inject;

import java.io.IOException;
import java.text.DecimalFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONArray;
import org.json.JSONObject;

import belsaro.database.dao.IIGPreisDao;
import belsaro.database.data.IGPreis;
import belsaro.exceptions.OperationFailedException;
import belsaro.http.HttpModule;

public class IGPreisHandler extends AbstractHandler
{
    private IIGPreisDao priceDao;
    private DecimalFormat priceFormat;

    @Inject
    public IGPreisHandler(IIGPreisDao priceDao, @HttpModule.PriceDecimalFormat DecimalFormat priceFormat)
    {
        this.priceDao = priceDao;
        this.priceFormat = priceFormat;
    }

    @Override
    public void handle(String target, Request request, HttpServletRequest httpServletRequest, HttpServletResponse resp) throws IOException, ServletException
    {
        try {
            JSONArray array = new JSONArray();
            // DecimalFormat keeps mutable formatting state, so each request works on its own clone
            // instead of the shared injected instance.
            DecimalFormat format = (DecimalFormat) priceFormat.clone();

            for (IGPreis price : priceDao.loadAll()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("anr", price.getArtikelnummer());
                jsonObject.put("va", price.getVerkaufsart());
                jsonObject.put("vc", price.getVerkaufscode());
                jsonObject.put("p", format.format(price.getPreis()));
                jsonObject.put("zrz", price.getZeilenrabattZulassen());

                array.put(jsonObject);
            }

            // The body is written only after the loop has built the full array, so a failed load
            // never leaves a partial list in the response.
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
