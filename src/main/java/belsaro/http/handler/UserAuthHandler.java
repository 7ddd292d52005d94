/*
 * Authenticates a user from the email and pw request parameters and answers with a Gson-built JSON
 * object carrying authenticated, status and, on failure, error-message. handle looks the user up
 * through the user DAO and checks the password; when the check passes and extinfo asks for it,
 * compileUserInfo loads the matching customer record and attaches it under user. Every failure
 * path goes through createErrorResponse, and handle marks the request handled on every path,
 * including errors.
 */
package belsaro.http.handler;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IUserDao;
import belsaro.database.data.Customer;
import belsaro.database.data.User;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;

/**
 * Handles requests to authenticate as user (user email and password)
 */
public class UserAuthHandler extends AbstractHandler
{
    /**
     * Values of the status JSON key: ok whenever the lookup ran to the end, even if the password
     * did not match, and error for every failure response.
     */
    private static final String STATUS_OK = "ok";
    private static final String STATUS_ERROR = "error";

    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "pw";
    public static final String PARAM_EXTENDED_INFO = "extinfo";

    private IUserDao usersDao;
    private ICustomerDao customerDao;

    @Inject
    public UserAuthHandler(IUserDao usersDao, ICustomerDao customerDao) {
        this.usersDao = usersDao;
        this.customerDao = customerDao;
    }


    @Override
    public void handle(String target, Request request, HttpServletRequest httpServletRequest, HttpServletResponse response)
            throws IOException, ServletException
    {
        response.setContentType("text/javascript;charset=utf-8");

        final String emailParam = httpServletRequest.getParameter(PARAM_EMAIL);
        final String passwordParam = httpServletRequest.getParameter(PARAM_PASSWORD);
        final boolean hasEmailParam = isParamPresent(emailParam);
        final boolean hasPasswordParam = isParamPresent(passwordParam);

        if (hasEmailParam && hasPasswordParam) {
            // The catch for ExtendedInfoLoadProcessFailedException must stay ahead of the one for
            // OperationFailedException, its superclass; Java rejects a subclass catch placed after
            // its superclass catch, and the extended-info failure gets its own message.
            try {
                // An unknown email makes the DAO throw NoResultException, answered with 404; a
                // known email with a wrong password instead yields 200 with authenticated false
                // and status ok.
                User user = usersDao.findUserByEmail(emailParam);
                boolean authenticated = user.hasPassword(passwordParam);

                // create response
                Response jsonResponse = new Response(authenticated, STATUS_OK);

                // request extended user information?
                String extInfoParam = httpServletRequest.getParameter(PARAM_EXTENDED_INFO);
                // Customer data is only attached to responses whose authenticated flag is true.
                if (authenticated && isExtInfoParamTrue(extInfoParam)) {
                    UserInfo extInfo = compileUserInfo(user.getKundennummer());
                    jsonResponse.setUserInfo(extInfo);
                }

                response.getWriter().write(jsonResponse.toJson());
                response.setStatus(HttpServletResponse.SC_OK);

            } catch (ExtendedInfoLoadProcessFailedException e) {
                // extended info load process failed
                createErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to retrieve extended user information");

            } catch (OperationFailedException e) {
                // database read operation failed
                createErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Can't connect to internal database");

            } catch (NoResultException e) {
                // no user found
                createErrorResponse(response, HttpServletResponse.SC_NOT_FOUND, "No user found");
            }

        } else {
            // Missing request parameter: email address or password
            if (!hasEmailParam) {
                // Email is checked first, so a request lacking both parameters reports only the
                // missing email address. A blank or whitespace-only value counts as missing.
                createErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, "No email address supplied");
            } else
            if (!hasPasswordParam) {
                createErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, "No password supplied");
            }
        }

        // mark the request as handled
        request.setHandled(true);
    }

    private boolean isExtInfoParamTrue(String extInfoParam) {
        // Accepts only true or 1 after trimming, matched case-sensitively: " 1 " enables extended
        // info, while TRUE or yes do not.
        return isParamPresent(extInfoParam) && ("true".equals(extInfoParam.trim())
                || "1".equals(extInfoParam.trim()));
    }

    private boolean isParamPresent(String param) {
        // Null, empty and whitespace-only values all count as absent; "  " yields false.
        return (param != null && param.trim().length() > 0);
    }

    private void createErrorResponse(HttpServletResponse response, int statusCode, String msg)
            throws IOException
    {
        // Sets the status and writes a body with authenticated false and status error; the caller
        // still has to mark the request handled.
        response.setStatus(statusCode);

        Response respData = new Response(false, STATUS_ERROR, msg);
        String json = respData.toJson();
        response.getWriter().write(json);
    }

    /**
     * Copies the customer record for the user's Kundennummer into a UserInfo, checking each
     * nullable enum or number before reading it: a null Preisgruppe becomes 0, null Rabatt values
     * 0.0 and a null Sprachkennzeichen the string 0.
     */
    private UserInfo compileUserInfo(String kundennummer) throws ExtendedInfoLoadProcessFailedException {
        try {
            Customer customer = customerDao.loadCustomerByKundennummer(kundennummer);
            UserInfo result = new UserInfo();
            result.kundennummer = kundennummer;
            result.kundentyp = customer.getKundentyp();
            result.kundengruppe = customer.getKundengruppe();
            result.kurzbezeichnung = customer.getKurzbezeichnung();
            result.name1 = customer.getName1();
            result.name2 = customer.getName2();
            result.strasse = customer.getStrasseHausnr();
            result.postleitzahl = customer.getPostleitzahl();
            result.ort = customer.getOrt();
            result.vertreternummer = customer.getVertreternummer();
            result.email = customer.getEmail();
            result.laenderkennzeichen = customer.getLaenderkennzeichen();
            Customer.Sprachkennzeichen sprachkennzeichen = customer.getSprachkennzeichen();
            result.sprachkennzeichen = (sprachkennzeichen != null ? String.valueOf(sprachkennzeichen.getValue()) : "0");
            result.preislistenkennzeichen = customer.getPreislistenkennzeichen();
            result.preisgruppe = (customer.getPreisgruppe() != null ? customer.getPreisgruppe().getValue() : 0);
            result.rabatt1 = (customer.getRabatt1() != null ? customer.getRabatt1().floatValue() : 0.0f);
            result.rabatt2 = (customer.getRabatt2() != null ? customer.getRabatt2().floatValue() : 0.0f);
            result.bank = customer.getBankName();
            result.bankleitzahl = customer.getBankleitzahlIban();
            result.kontonummer = customer.getKontonummer();
            result.einkaufsverbandName = customer.getEinkaufsverbandName();
            result.einkaufsverbandNummer = customer.getEinkaufsverbandNummer();
            result.lieferkonditionen = customer.getLieferkonditionen();
            Customer.Sperrvermerk sperrvermerk = customer.getSperrvermerk();
            result.sperrvermerkBonitaet = (sperrvermerk != null ? sperrvermerk.getValue() : 0);
            result.sperrgrund = customer.getSperrgrund();
            return result;
        } catch (OperationFailedException | NoResultException e)
        {
            // Both a database failure and a missing customer land here, so a user without a
            // customer record gets 500 rather than 404; an error mail with the cause text goes out
            // before the exception is converted.
            MailSender.sendErrorMail("Could not read extended user info " + e.toString());
            throw new ExtendedInfoLoadProcessFailedException("Could not read extended user info");
        }
    }


    /**
     * JSON body shape. Default Gson leaves out null fields, so error-message appears only on error
     * responses and user only when extended info was attached.
     */
    private static class Response {
        /**
         * JSON variable representing boolean, indicating whether the user/password combination could be
         * authenticated
         */
        @SerializedName("authenticated")
        private boolean authenticated = false;


        /**
         * JSON variable representing the operation status. Either "ok" if no error occurred, or "error" if
         * an error occurred.
         */
        @SerializedName("status")
        private String status = null;


        @SerializedName("error-message")
        private String errormessage = null;


        @SerializedName("user")
        private UserInfo userInfo = null;


        private Response(boolean authenticated, String status) {
            this.authenticated = authenticated;
            this.status = status;
        }


        private Response(boolean authenticated, String status, String errormessage) {
            this.authenticated = authenticated;
            this.status = status;
            this.errormessage = errormessage;
        }


        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }


        public String toJson() {
            // A new Gson instance is built on every call; it serializes through reflection, so the
            // private fields and their SerializedName keys are what reach the JSON.
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }


    /**
     * Flat customer projection sent under the user key; without SerializedName annotations Gson
     * uses these field names as the JSON keys.
     */
    private static class UserInfo {
        private String kundennummer;
        private String kundentyp;
        private int kundengruppe;
        private String kurzbezeichnung;
        private String name1;
        private String name2;
        private String strasse;
        private String postleitzahl;
        private String ort;
        private String vertreternummer;
        private String email;
        private String laenderkennzeichen;
        private String sprachkennzeichen;
        private String preislistenkennzeichen;
        private int preisgruppe;
        private float rabatt1;
        private float rabatt2;
        private String bank;
        private String bankleitzahl;
        private String kontonummer;
        private String einkaufsverbandName;
        private String einkaufsverbandNummer;
        private String lieferkonditionen;
        private int sperrvermerkBonitaet;
        private String sperrgrund;
    }


    /**
     * Extends OperationFailedException, which is why handle catches it before the broader type; it
     * lets extended-info failures be reported with their own message.
     */
    private class ExtendedInfoLoadProcessFailedException extends OperationFailedException
    {
        public ExtendedInfoLoadProcessFailedException(String s) {
            super(s);
        }
    }
}
