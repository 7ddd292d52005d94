/*
 * Configures Guice for the UI layer by giving each window and dialog a factory interface whose
 * create or build method takes the parent window. Eleven of these factories are generated by
 * assisted injection: the parent comes from the call and Guice injects every other constructor
 * argument. The support-request sender dialog instead goes through a hand-written factory that
 * holds its injected preferences, properties and SendGrid client and calls the dialog constructor
 * itself.
 */
package belsaro.ui;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.sendgrid.SendGrid;

import java.awt.Window;

import javax.swing.JFrame;

import belsaro.ApplicationPreferences;
import belsaro.ApplicationProperties;
import belsaro.ui.dialogs.SupportRequestDialog;
import belsaro.ui.dialogs.SupportRequestSenderDialog;
import belsaro.ui.windows.ArticleTableWindow;
import belsaro.ui.windows.CustomerTableWindow;
import belsaro.ui.windows.IGRabattTableWindow;
import belsaro.ui.windows.NotDeliveredTableWindow;
import belsaro.ui.windows.OpenPositionsTableWindow;
import belsaro.ui.windows.OrderTableWindow2;
import belsaro.ui.windows.PriceTableWindow;
import belsaro.ui.windows.VolumeOfSalesTableWindow;

import view.DataExportDialog;
import view.ImportMessageWindow;

public class UiModule extends AbstractModule {

    @Override
    protected void configure() {
        // This is a plain binding, not a generated factory, so the sender dialog is created with
        // new and its constructor is called directly rather than by Guice.
        bind(SupportRequestSenderDialogFactory.class).to(SupportRequestSenderDialogFactoryImpl.class);

        // Each install binds a window class to itself and generates the matching factory; Guice
        // checks at injector creation that the class has a constructor whose assisted parameter
        // fits the factory method's parent argument, and fails there otherwise.
        install(new FactoryModuleBuilder().implement(ImportMessageWindow.class, ImportMessageWindow.class).build(ImportMessageWindowFactory.class));
        install(new FactoryModuleBuilder().implement(OrderTableWindow2.class, OrderTableWindow2.class).build(OrderTableWindow2Factory.class));
        install(new FactoryModuleBuilder().implement(ArticleTableWindow.class, ArticleTableWindow.class).build(ArticleTableWindowFactory.class));
        install(new FactoryModuleBuilder().implement(VolumeOfSalesTableWindow.class, VolumeOfSalesTableWindow.class).build(VolumeOfSalesTableWindowFactory.class));
        install(new FactoryModuleBuilder().implement(CustomerTableWindow.class, CustomerTableWindow.class).build(CustomerTableWindowFactory.class));
        install(new FactoryModuleBuilder().implement(PriceTableWindow.class, PriceTableWindow.class).build(PriceTableWindowFactory.class));
        install(new FactoryModuleBuilder().implement(NotDeliveredTableWindow.class, NotDeliveredTableWindow.class).build(NotDeliveredTableWindowFactory.class));
        install(new FactoryModuleBuilder().implement(OpenPositionsTableWindow.class, OpenPositionsTableWindow.class).build(OpenPositionsTableWindowFactory.class));
        install(new FactoryModuleBuilder().implement(IGRabattTableWindow.class, IGRabattTableWindow.class).build(IGRabattTableWindowFactory.class));
        install(new FactoryModuleBuilder().implement(SupportRequestDialog.class, SupportRequestDialog.class).build(SupportRequestDialogFactory.class));
        install(new FactoryModuleBuilder().implement(DataExportDialog.class, DataExportDialog.class).build(DataExportDialogFactory.class));
    }

    public interface SupportRequestSenderDialogFactory {
        SupportRequestSenderDialog build(Window parent);
    }

    private static class SupportRequestSenderDialogFactoryImpl implements SupportRequestSenderDialogFactory {

        private ApplicationPreferences applicationPreferences;
        private ApplicationProperties applicationProperties;
        private SendGrid sendGrid;

        /**
         * No scope is set, so each injection of the factory interface gets a fresh instance
         * holding these three collaborators.
         */
        @Inject
        private SupportRequestSenderDialogFactoryImpl(ApplicationPreferences applicationPreferences,
                ApplicationProperties applicationProperties,
                SendGrid sendGrid) {
            this.applicationPreferences = applicationPreferences;
            this.applicationProperties = applicationProperties;
            this.sendGrid = sendGrid;
        }

        @Override
        public SupportRequestSenderDialog build(Window parent) {
            // Each call makes a new dialog, and all dialogs from one factory share the same
            // preferences, properties and SendGrid instances; argument order follows the dialog
            // constructor, not the field order.
            return new SupportRequestSenderDialog(parent, applicationPreferences, sendGrid, applicationProperties);
        }

    }

    /**
     * These three factories accept any Window as parent, so they can hang off other dialogs, while
     * the table window factories below require a JFrame.
     */
    public static interface DataExportDialogFactory {
        DataExportDialog create(Window parent);
    }

    public static interface SupportRequestDialogFactory {
        SupportRequestDialog create(Window parent);
    }

    /**
     * Table window factories: the JFrame passed to create reaches the window constructor as its
     * assisted argument.
     */
    public static interface IGRabattTableWindowFactory {
        IGRabattTableWindow create(JFrame parent);
    }

    public static interface OpenPositionsTableWindowFactory {
        OpenPositionsTableWindow create(JFrame parent);
    }

    public static interface NotDeliveredTableWindowFactory {
        NotDeliveredTableWindow create(JFrame parent);
    }

    public static interface PriceTableWindowFactory {
        PriceTableWindow create(JFrame parent);
    }

    public static interface CustomerTableWindowFactory {
        CustomerTableWindow create(JFrame parent);
    }

    public static interface VolumeOfSalesTableWindowFactory {
        VolumeOfSalesTableWindow create(JFrame parent);
    }

    public static interface ArticleTableWindowFactory {
        ArticleTableWindow create(JFrame parent);
    }

    public static interface OrderTableWindow2Factory {
        OrderTableWindow2 create(JFrame parent);
    }

    public static interface ImportMessageWindowFactory {
        ImportMessageWindow create(Window parent);
    }

}
