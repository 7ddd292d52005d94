/*
 * Runs the ReciptProcessor chain on an order that ImportExecutor has just stored in a cleared H2
 * database, and waits for the chain's single result. The setup starts a GreenMail SMTP server on a
 * free local port and points the mail preferences at that port, user and password, so the mails
 * the chain sends arrive in GreenMail and can be read back. One test checks the written PDF and
 * that one mail goes to the office and one to the buyer. The other gives the buyer a text that is
 * not a mail address and expects the chain to fail.
 */
package belsaro.http.handler.orders;

import com.google.inject.Injector;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import belsaro.ApplicationPreferences;
import belsaro.Constants;
import belsaro.TestDatabase;
import belsaro.database.data.Order;
import belsaro.licensing.RPCopyProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The steps after the import of /sendOrders, as ReceiveOrdersHandler chains them: the order PDF
 * and the notification mails over SMTP (GreenMail on 127.0.0.1).
 */
class ReciptProcessorTest
{
    private Injector injector;
    private ApplicationPreferences preferences;
    private GreenMail greenMail;

    @BeforeEach
    void startMailServer() throws Exception
    {
        injector = TestDatabase.create(TestDatabase.H2);
        TestDatabase.clear(injector);
        injector.getInstance(RPCopyProtection.class).init(Constants.DEFAULT_LICENCE_FILE);

        // Port 0 lets the operating system choose a free port; the socket is closed at once so
        // GreenMail can bind it, and the same number then goes into the preferences.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // This account matches the user, password and sender address that the preferences below
        // set for sending.
        greenMail.setUser("server@example.org", "mailuser", "mailpw");
        greenMail.start();

        preferences = injector.getInstance(ApplicationPreferences.class);
        // Printing is switched off so no printer is involved; TLS is off because the GreenMail
        // server is set up for plain SMTP.
        preferences.setPrintAfterTransfer(false);
        preferences.setSendMailAfterReceivedOrder(true);
        preferences.setSendMailHost("127.0.0.1");
        preferences.setSendMailPort(port);
        preferences.setSendMailUser("mailuser");
        preferences.setSendMailPassword("mailpw");
        preferences.setSendMailUseTls(false);
        preferences.setSendMailFrom("server@example.org");
        preferences.setExportSendEmailToCompanyAdministration("buero@example.org");
    }

    @AfterEach
    void stopMailServer()
    {
        // The mail flag set in the setup is reset before the server stops, so later code that
        // reads these preferences does not try to reach a port that is gone.
        preferences.setSendMailAfterReceivedOrder(false);
        greenMail.stop();
    }

    @Test
    void aReceivedOrderGoesAsPdfToTheOfficeAndTheBuyer() throws Exception
    {
        Order order = receive("kunde@example.org");

        // toBlocking().single() blocks until the chain finishes and fails unless it emits exactly
        // one value.
        injector.getInstance(ReciptProcessor.class).process(order).toBlocking().single();

        // The name follows the order's Laufnummer, so Laufnummer 7 would give "Auftrag 7.pdf".
        String pdfName = "Auftrag " + order.getLaufnummer() + ".pdf";
        assertTrue(new File(Constants.PDF_OUTPUT_DIR, pdfName).isFile());
        List<String> recipients = new ArrayList<>();
        for (MimeMessage mail : greenMail.getReceivedMessages()) {
            recipients.add(GreenMailUtil.getAddressList(mail.getAllRecipients()));
            // Each mail must be multipart and carry the PDF as its second body part.
            assertEquals(pdfName, ((Multipart) mail.getContent()).getBodyPart(1).getFileName());
        }
        // Sorting makes the check independent of the order in which GreenMail received the two
        // mails.
        Collections.sort(recipients);
        assertEquals(List.of("buero@example.org", "kunde@example.org"), recipients);
    }

    @Test
    void aBuyerAddressThatIsNoMailAddressEndsTheChainWithAnError()
    {
        Order order = receive("kein mail");

        // toBlocking() rethrows the failure as a RuntimeException, with the MessagingException
        // raised for the bad buyer address as its cause.
        RuntimeException error = assertThrows(RuntimeException.class,
                () -> injector.getInstance(ReciptProcessor.class).process(order).toBlocking().single());
        assertTrue(error.getCause() instanceof MessagingException);
    }

    private Order receive(String abEmail)
    {
        // One Beleg with one position. The buyer address is pasted into abEmail unescaped, so it
        // must not contain quotes.
        String orders = "{\"belege\":[{\"bNr\":\"M1\",\"bArt\":\"1\",\"kNr\":\"10001\",\"mNr\":\"90208\",\"lDatum\":\"10.03.2025\",\"abEmail\":\"" + abEmail + "\","
                + "\"erfasstVon\":\"2025-03-04T09:15:00\",\"erfasstBis\":\"2025-03-04T09:40:00\",\"pos\":[{\"bNr\":\"M1\",\"aNr\":\"4711\",\"m\":\"2\",\"p\":\"12.50\",\"pT\":\"Tasse\"}]}]}";
        // The import emits the list of stored orders, and its single entry is the order the
        // processor receives.
        return injector.getInstance(ImportExecutor.class).execute(orders).toBlocking().single().get(0);
    }
}
