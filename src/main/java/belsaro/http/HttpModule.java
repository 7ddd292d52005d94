package belsaro.http;

import com.google.inject.AbstractModule;
import com.google.inject.BindingAnnotation;
import com.google.inject.Provides;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Binds the @PriceDecimalFormat DecimalFormat that the HTTP handlers write prices with; the
 * handlers themselves and the server (rp.transfer.HttpProvider) are not bound here.
 */
public class HttpModule extends AbstractModule
{
    /**
     * Marks the DecimalFormat the handlers write prices for the devices with.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface PriceDecimalFormat {}

    /**
     * Two decimals after a ',' and no grouping, e.g. 1234.5 gives "1234,50", as the devices send
     * their prices back (OrderCalculator reads "10,00"). Unscoped, so each handler gets its own
     * instance.
     */
    @Provides
    @PriceDecimalFormat
    DecimalFormat providePriceDecimalFormat()
    {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
    }
}
