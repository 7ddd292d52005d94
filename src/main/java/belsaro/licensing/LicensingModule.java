/*
 * Guice bindings for licensing: one shared copy protection instance and the system clock.
 */
package belsaro.licensing;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class LicensingModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope means the license loaded by init is the one every injected user sees.
        bind(RPCopyProtection.class).in(Scopes.SINGLETON);
        bind(ITimestampProvider.class).to(SystemTimestampProvider.class);
    }

}
