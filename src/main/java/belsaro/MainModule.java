/*
 * Declares the core Guice bindings. Application properties, preferences, PdfPrinter and the
 * SendGrid client are singletons, while Application and the uncaught exception handler are created
 * anew on each request.
 */
package belsaro;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.sendgrid.SendGrid;

import belsaro.documents.pdf.PdfPrinter;

public class MainModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(Application.class);

        bind(ApplicationProperties.class).in(Scopes.SINGLETON);
        bind(ApplicationPreferences.class).in(Scopes.SINGLETON);

        bind(Thread.UncaughtExceptionHandler.class).to(ApplicationUncaughtExceptionHandler.class);
        // Because this is a singleton, the provider runs once, so the sendgrid.url property is
        // read only when the client is first needed.
        bind(SendGrid.class).toProvider(SendGridProvider.class).in(Scopes.SINGLETON);
        bind(PdfPrinter.class).in(Scopes.SINGLETON);
    }


// ------- Private ---------

    private static class SendGridProvider implements Provider<SendGrid>
    {
        @Override
        public SendGrid get()
        {
            SendGrid sendGrid = new SendGrid("SENDGRID_USERNAME", "SENDGRID_PASSWORD");
            // -Dsendgrid.url=http://127.0.0.1:<port> sends the mails to another service, e.g. the
            // stand-in in stubs/sendgrid.
            String url = System.getProperty("sendgrid.url");
            // An unset or empty property leaves the client's default endpoint in place.
            if (url != null && !url.isEmpty())
            {
                sendGrid.setUrl(url);
            }
            return sendGrid;
        }
    }
}
