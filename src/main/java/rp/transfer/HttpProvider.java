/*
 * Starts an embedded Jetty HTTP server whose port comes from the application preferences and
 * routes each request path to a handler obtained from the Guice injector. startServer builds one
 * connector with enlarged header and buffer sizes, wraps each handler in a context handler bound
 * to its path, and chains them in a handler list. It then starts the server and blocks until the
 * server stops. The server is kept in a static field shared by the whole class.
 */
package rp.transfer;

import com.google.inject.Injector;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerList;

import rp.transfer.handler.CompleteDataHandler;
import rp.transfer.handler.InformationRequestHandler;
import rp.transfer.handler.KoziolOrdersHandler;
import rp.transfer.handler.KoziolPricesHandler;
import rp.transfer.handler.KoziolRightsHandler;
import rp.transfer.handler.RPModuleChangeUVPHandler;
import rp.transfer.handler.ReceiveSignatureHandler;

import belsaro.ApplicationPreferences;
import belsaro.Main;
import belsaro.http.handler.IGPreisHandler;
import belsaro.http.handler.IGRabattHandler;
import belsaro.http.handler.UserAuthHandler;
import belsaro.http.handler.orders.ReceiveOrdersHandler;

public class HttpProvider {
    /**
     * Stays null until startServer runs, and is replaced by each call.
     */
    private static Server server = null;

    public static void startServer() throws Exception {
        // The preferences and every handler below are taken from this injector.
        Injector injector = Main.getInjector();

        final ApplicationPreferences applicationPreferences = injector.getInstance(ApplicationPreferences.class);
        Integer port = applicationPreferences.getPortProtocol2_0();
        // A missing or zero port in the preferences falls back to the fixed default 3334.
        if ( port == null || port == 0 ) {
            port = 3334;
        }
        server = new Server();

        HttpConfiguration cfg = new HttpConfiguration();
        // Each limit is 256 * 1024 = 262144 bytes, so request and response headers and the output
        // buffer may be far larger than Jetty's usual defaults.
        cfg.setRequestHeaderSize(256*1024);
        cfg.setHeaderCacheSize(256*1024);
        cfg.setOutputBufferSize(256*1024);
        cfg.setResponseHeaderSize(256*1024);
        HttpConnectionFactory fac = new HttpConnectionFactory(cfg);

        ServerConnector serverConnector = new ServerConnector( server, fac );
        serverConnector.setPort( port );

        server.addConnector(serverConnector);

        // A HandlerList passes a request to each handler in order until one marks it handled; each
        // context handler only accepts requests under its own path, so the order of addition
        // matters only where paths overlap.
        HandlerList handlers = new HandlerList();

        Handler userAuthHandler = injector.getInstance(UserAuthHandler.class);
        handlers.addHandler(createContextHandler("/user/authenticate", userAuthHandler));

        Handler completeDataHandler = injector.getInstance(CompleteDataHandler.class);
        handlers.addHandler(createContextHandler("/data", completeDataHandler));

        Handler receiveOrdersHandler = injector.getInstance(ReceiveOrdersHandler.class);
        handlers.addHandler(createContextHandler("/sendOrders", receiveOrdersHandler));

        Handler informationRequestHandler = injector.getInstance(InformationRequestHandler.class);
        handlers.addHandler(createContextHandler("/info", informationRequestHandler));

        Handler signatureHandler = injector.getInstance(ReceiveSignatureHandler.class);
        handlers.addHandler(createContextHandler("/signing", signatureHandler));

        Handler koziolPricesHandler = injector.getInstance(KoziolPricesHandler.class);
        handlers.addHandler(createContextHandler("/requestkoziolprices", koziolPricesHandler));

        Handler koziolRightsHandler = injector.getInstance(KoziolRightsHandler.class);
        handlers.addHandler(createContextHandler("/requestkoziolpermissions", koziolRightsHandler));

        Handler koziolOrdersHandler = injector.getInstance(KoziolOrdersHandler.class);
        handlers.addHandler(createContextHandler("/sendKoziolOrders", koziolOrdersHandler));

        Handler RpModuleChangeUvpHandler = injector.getInstance(RPModuleChangeUVPHandler.class);
        handlers.addHandler(createContextHandler("/rpModuleChangeUvp", RpModuleChangeUvpHandler));

        Handler igPreisHandler = injector.getInstance(IGPreisHandler.class);
        handlers.addHandler(createContextHandler("/igpreise", igPreisHandler));

        Handler igRabattHandler = injector.getInstance(IGRabattHandler.class);
        handlers.addHandler(createContextHandler("/igrabatte", igRabattHandler));

        server.setHandler(handlers);

        server.start();
        // join blocks the calling thread until the server stops, so startServer does not return
        // while the server runs.
        server.join();
    }

    private static ContextHandler createContextHandler(String contextPath, Handler handler) {
        ContextHandler contextHandler = new ContextHandler();
        contextHandler.setContextPath(contextPath);
        // Each context gets the working directory as resource base and the current thread's
        // context class loader, which Jetty installs while the wrapped handler runs.
        contextHandler.setResourceBase(".");
        contextHandler.setClassLoader(Thread.currentThread().getContextClassLoader());
        contextHandler.setHandler(handler);
        return contextHandler;
    }
}
