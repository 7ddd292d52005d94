/*
 * Guice module that wires the data import: configure() binds the importer factory, the message
 * pool, the auto-import service and its manager. ImporterFactoryImpl holds the data source, SQL
 * provider and preferences, and creates one new importer per file it is given.
 * AutoImportServiceProvider collects the injected tables, the message pool and its text writer,
 * and passes them on to each AutoImportService it builds. Each service watches the directory that
 * the preferences name at the moment get() runs. The price importer is picked from the license at
 * the time of the call.
 */
package belsaro.dataimport;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Scopes;

import java.io.File;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IUserDao;
import belsaro.database.sql.SQLProvider;
import belsaro.database.tables.Table;
import belsaro.database.tables.TableArticles;
import belsaro.database.tables.TableCustomers;
import belsaro.database.tables.TableIgPreise;
import belsaro.database.tables.TableIgRabatte;
import belsaro.database.tables.TableNotDelivered;
import belsaro.database.tables.TableOpenPositions;
import belsaro.database.tables.TablePrices;
import belsaro.database.tables.TableVolumeOfSales;
import belsaro.dataimport.autoimport.AutoImportService;
import belsaro.dataimport.autoimport.AutoImportServiceManager;
import belsaro.dataimport.importer.articlefileimporter.ArticleFileImporter;
import belsaro.dataimport.importer.customerfileimporter.CustomerFileImporter;
import belsaro.dataimport.importer.igpreiseimporter.IGPreiseFileImporter;
import belsaro.dataimport.importer.igrabatteimporter.IgRabatteImporter;
import belsaro.dataimport.importer.notdeliveredfileimporter.NotDeliveredFileImporter2;
import belsaro.dataimport.importer.openpositionfileimporter.OpenPositionFileImporter;
import belsaro.dataimport.importer.pricefileimporter.EmeraldPriceFileImporter;
import belsaro.dataimport.importer.pricefileimporter.PriceFileImporter;
import belsaro.dataimport.importer.volumeofsalesfileimporter.VolumeOfSalesFileImporter;
import belsaro.dataimport.messagepool.DatabaseMessagePool;
import belsaro.dataimport.messagepool.MessagePool;
import belsaro.dataimport.messagepool.TextFileMessagePoolWriter;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;

public class DataImportModule extends AbstractModule
{
	/**
	 * {@link Provider} for {@link AutoImportService AutoImportServices} that watch the configured import path.
	 */
	public static class AutoImportServiceProvider implements Provider<AutoImportService>
	{
		/**
		 * Not used here; handed unchanged to every AutoImportService so the service can create
		 * importers for the files it finds.
		 */
		private ImporterFactory importerFactory;
		/**
		 * The table fields are typed as Table, but the constructor takes the concrete table
		 * classes, so Guice injects each table by its own type.
		 */
		private Table tableArticles;
		private Table tableCustomers;
		private Table tablePrices;
		private Table tableOpenPositions;
		private Table tableNotDelivered;
		private Table tableIgPrices;
		private Table tableIgDiscounts;
		private Table tableVolumeOfSales;
		private DatabaseMessagePool databaseMessagePool;
		private TextFileMessagePoolWriter messagePoolWriter;
		private ApplicationPreferences applicationPreferences;

		/**
		 * Guice calls this constructor when it instantiates the provider for the AutoImportService
		 * binding, resolving each parameter from the same injector.
		 */
		@Inject
		public AutoImportServiceProvider(ImporterFactory importerFactory, TableArticles tableArticles, TableVolumeOfSales tableVolumeOfSales, TableCustomers tableCustomers,
				TablePrices tablePrices, TableOpenPositions tableOpenPositions, TableNotDelivered tableNotDelivered, TableIgPreise tableIgPrices,
				TableIgRabatte tableIgDiscounts, DatabaseMessagePool databaseMessagePool, TextFileMessagePoolWriter messagePoolWriter,
				ApplicationPreferences applicationPreferences)
		{
			this.importerFactory = importerFactory;
			this.tableArticles = tableArticles;
			this.tableVolumeOfSales = tableVolumeOfSales;
			this.tableCustomers = tableCustomers;
			this.tablePrices = tablePrices;
			this.tableOpenPositions = tableOpenPositions;
			this.tableNotDelivered = tableNotDelivered;
			this.tableIgPrices = tableIgPrices;
			this.tableIgDiscounts = tableIgDiscounts;
			this.databaseMessagePool = databaseMessagePool;
			this.messagePoolWriter = messagePoolWriter;
			this.applicationPreferences = applicationPreferences;
		}

		@Override
		public AutoImportService get()
		{
			// The import path is read anew on every get(), so a preference change only reaches
			// services built after it; File does not check that the directory exists.
			File autoimportDir = new File(applicationPreferences.getImportPath());
			return new AutoImportService(importerFactory, tableArticles, tableVolumeOfSales, tableCustomers, tablePrices, tableOpenPositions, tableNotDelivered,
					tableIgPrices, tableIgDiscounts, databaseMessagePool, messagePoolWriter, autoimportDir);
		}
	}

	/**
	 * Keeps no importer itself: each build method returns a fresh importer bound to the given
	 * file, sharing only the injected dependencies.
	 */
	public static class ImporterFactoryImpl implements ImporterFactory
	{
		private DataSource dataSource;
		private SQLProvider sqlProvider;
		/**
		 * Consulted on every buildPriceFileImporter call, so the license state at that moment
		 * decides the importer type.
		 */
		private RPCopyProtection rpCopyProtection;
		private ApplicationPreferences applicationPreferences;
		/**
		 * Only the customer importer receives this DAO.
		 */
		private IUserDao userDao;

		@Inject
		public ImporterFactoryImpl(DataSource dataSource, SQLProvider sqlProvider, RPCopyProtection rpCopyProtection, ApplicationPreferences applicationPreferences,
				IUserDao userDao)
		{
			this.dataSource = dataSource;
			this.sqlProvider = sqlProvider;
			this.rpCopyProtection = rpCopyProtection;
			this.applicationPreferences = applicationPreferences;
			this.userDao = userDao;
		}

		@Override
		public Importer buildArticleFileImporter(@NotNull File file)
		{
			return new ArticleFileImporter(dataSource, sqlProvider, applicationPreferences, file);
		}

		@Override
		public Importer buildVolumeOfSalesFileImporter(@NotNull File file)
		{
			return new VolumeOfSalesFileImporter(dataSource, sqlProvider, applicationPreferences, file);
		}

		/**
		 * The checks run in order, so a license with both modules enabled yields the Emerald
		 * importer, and a missing license or neither module falls through to the plain
		 * PriceFileImporter.
		 */
		@Override
		public Importer buildPriceFileImporter(@NotNull File file)
		{
			// the licensed module decides which price file format is expected
			if (isModuleActive("RPModuleEmerald"))
				return new EmeraldPriceFileImporter(dataSource, sqlProvider, applicationPreferences, file);
			else if (isModuleActive("RPModuleIngeGlas"))
				return new IGPreiseFileImporter(dataSource, sqlProvider, applicationPreferences, file);
			else
				return new PriceFileImporter(dataSource, sqlProvider, applicationPreferences, file);
		}

		/**
		 * Yields false when no license is present; get() is only reached after isPresent(), so an
		 * absent Optional never throws here.
		 */
		private boolean isModuleActive(String module)
		{
			Optional<License> license = rpCopyProtection.getLicense();
			return license.isPresent() && license.get().isModuleEnabled(module);
		}

		@Override
		public Importer buildCustomerFileImporter(@NotNull File file)
		{
			return new CustomerFileImporter(dataSource, sqlProvider, applicationPreferences, userDao, file);
		}

		@Override
		public Importer buildOpenPositionFileImporter(@NotNull File file)
		{
			return new OpenPositionFileImporter(dataSource, sqlProvider, applicationPreferences, file);
		}

		@Override
		public Importer buildNotDeliveredFileImporter(@NotNull File file)
		{
			return new NotDeliveredFileImporter2(dataSource, sqlProvider, applicationPreferences, file);
		}

		@Override
		public Importer buildIgPreiseFileImporter(@NotNull File file)
		{
			// Unlike buildPriceFileImporter, this builds the IG importer without looking at the
			// license.
			return new IGPreiseFileImporter(dataSource, sqlProvider, applicationPreferences, file);
		}

		@Override
		public Importer buildIgRabatteFileImporter(@NotNull File file)
		{
			return new IgRabatteImporter(dataSource, sqlProvider, applicationPreferences, file);
		}
	}

	/**
	 * Guice calls this once when the module is installed into an injector; bindings without a
	 * scope create a new instance per injection.
	 */
	@Override
	protected void configure()
	{
		// Unscoped, so each injection point gets its own ImporterFactoryImpl built through its
		// @Inject constructor.
		bind(ImporterFactory.class).to(ImporterFactoryImpl.class);
		// Untargetted binding: registers ImportTask2 with the injector so its dependencies are
		// checked when the injector is created rather than at first use.
		bind(ImportTask2.class);
		// Code asking for a MessagePool receives the DatabaseMessagePool implementation.
		bind(MessagePool.class).to(DatabaseMessagePool.class);
		// Every AutoImportService request goes through the provider's get(), creating a new
		// service each time.
		bind(AutoImportService.class).toProvider(AutoImportServiceProvider.class);

		// One AutoImportServiceManager per injector, shared by everyone who injects it.
		bind(AutoImportServiceManager.class).in(Scopes.SINGLETON);
	}

	/**
	 * Creates {@link Importer} objects for various data types.
	 */
	public interface ImporterFactory
	{
		Importer buildArticleFileImporter(@NotNull File file);

		Importer buildVolumeOfSalesFileImporter(@NotNull File file);

		/**
		 * Implementations may return different importer types for the same file, as
		 * ImporterFactoryImpl does depending on the license.
		 */
		Importer buildPriceFileImporter(@NotNull File file);

		Importer buildCustomerFileImporter(@NotNull File file);

		Importer buildOpenPositionFileImporter(@NotNull File file);

		Importer buildNotDeliveredFileImporter(@NotNull File file);

		Importer buildIgPreiseFileImporter(@NotNull File file);

		Importer buildIgRabatteFileImporter(@NotNull File file);
	}
}
