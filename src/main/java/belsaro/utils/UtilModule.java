/*
 * Guice module that binds OrderCalculator to itself so injectors can create and supply it.
 */
package belsaro.utils;

import com.google.inject.AbstractModule;

public class UtilModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(OrderCalculator.class);
    }

}
