/*
 * Builds the Guice bindings for database access and picks H2 or MySQL from the application
 * preferences. configure() fills the public static fields with the database type, driver, dialect
 * and, for MySQL, the connection values. The DataSource providers read those fields and also set
 * the shared URL field. HibernateUtil's static initializer reads the same fields, so configure()
 * and a DataSource provider's get() must both run before that class is first used. The
 * SQLProvider, the table set and the session factory are all built from the one singleton
 * DataSource.
 */
package belsaro.database;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashSet;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.cfg.Configuration;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.ArticleDao;
import belsaro.database.dao.CustomerDao;
import belsaro.database.dao.DeviceDao;
import belsaro.database.dao.DeviceStatusDao;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IDeviceDao;
import belsaro.database.dao.IDeviceStatusDao;
import belsaro.database.dao.IGPreisDao;
import belsaro.database.dao.IGRabattDao;
import belsaro.database.dao.IIGPreisDao;
import belsaro.database.dao.IIGRabattDao;
import belsaro.database.dao.INotDeliveredDao;
import belsaro.database.dao.IOpenPositionDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.IPositionDao;
import belsaro.database.dao.IPriceDao;
import belsaro.database.dao.IPropertiesDao;
import belsaro.database.dao.IUserDao;
import belsaro.database.dao.IVolumeOfSalesDao;
import belsaro.database.dao.NotDeliveredDao;
import belsaro.database.dao.OpenPositionDao;
import belsaro.database.dao.OrderDao;
import belsaro.database.dao.PositionDao;
import belsaro.database.dao.PriceDao;
import belsaro.database.dao.PropertiesDao;
import belsaro.database.dao.UserDao;
import belsaro.database.dao.VolumeOfSalesDao;
import belsaro.database.sql.H2SQLProvider;
import belsaro.database.sql.MySQLProvider;
import belsaro.database.sql.SQLProvider;
import belsaro.database.tables.Table;
import belsaro.database.tables.TableArticles;
import belsaro.database.tables.TableCustomers;
import belsaro.database.tables.TableDeviceStatus;
import belsaro.database.tables.TableDevices;
import belsaro.database.tables.TableIgPreise;
import belsaro.database.tables.TableIgRabatte;
import belsaro.database.tables.TableNotDelivered;
import belsaro.database.tables.TableOpenPositions;
import belsaro.database.tables.TableOrders;
import belsaro.database.tables.TablePositions;
import belsaro.database.tables.TablePrices;
import belsaro.database.tables.TableProperties;
import belsaro.database.tables.TableUsers;
import belsaro.database.tables.TableVolumeOfSales;
import belsaro.utils.MailSender;

/**
 * Guice Module für die Datenbankverbindung
 */
public class DatabaseModule extends AbstractModule
{
	/**
	 * Shared static state written by configure() and the DataSource providers and read by
	 * HibernateUtil; _sMyURL is set only when a DataSource provider's get() runs.
	 */
	public static String _sDatabaseType, _sMySQLServer, _sMySQLDBName, _sMySQLUser,
	    _sMySQLPW, _sMySQLPort, _sMyURL, _sMyDriver, _sMyDialect;
	/**
	 * Source of the database type and the MySQL connection values read in configure().
	 */
	private ApplicationPreferences applicationPreferences = new ApplicationPreferences();
	
	@Override
	protected void configure()
	{
		// If reading the type throws, H2 is used instead.
		try
		{
			_sDatabaseType = applicationPreferences.getDatabaseType();
		}
		catch (Exception e)
		{
			// Default value
			_sDatabaseType = "H2";
		}
		
		// The comparison is case sensitive, so only exactly "mysql" selects MySQL; any other
		// value, such as "MySQL" or "H2", takes the H2 branch.
		if (_sDatabaseType.equals("mysql"))
		{
			// The singleton scope means every consumer of DataSource shares one instance.
			bind(DataSource.class).toProvider(MySQLDataSourceProvider.class)
			    .in(Scopes.SINGLETON);
			
			// These values are read only in this branch; in H2 mode the MySQL fields stay null.
			_sMySQLServer = applicationPreferences.getMySQLServer();
			_sMySQLDBName = applicationPreferences.getMySQLDBName();
			_sMySQLPW = applicationPreferences.getMySQLPassword();
			_sMySQLUser = applicationPreferences.getMySQLUser();
			_sMySQLPort = applicationPreferences.getMySQLPort();
			// Driver and dialect class names are consumed by HibernateUtil, not by the Guice-built
			// session factory.
			_sMyDriver = "com.mysql.jdbc.Driver";
			_sMyDialect = "org.hibernate.dialect.MySQLDialect";
		}
		else
		{
			bind(DataSource.class).toProvider(H2DataSourceProvider.class)
			    .in(Scopes.SINGLETON);
			
			_sMyDriver = "org.h2.Driver";
			_sMyDialect = "org.hibernate.dialect.H2Dialect";
			
		}
		
		// The SQL dialect helper is chosen from the product name of the live connection, not from
		// _sDatabaseType.
		bind(SQLProvider.class).toProvider(SQLProviderProvider.class).in(Scopes.SINGLETON);
		// One DatabaseManager is shared across the injector.
		bind(DatabaseManager.class).in(Scopes.SINGLETON);
		// The table set is built once by TableSetProvider and then reused.
		bind(TableSet.class).toProvider(TableSetProvider.class).in(Scopes.SINGLETON);
		// Unscoped, so each injection creates a new ClearDatabaseTask.
		bind(ClearDatabaseTask.class);
		
		// No scope is given, so Guice calls SessionFactoryProvider.get() on every injection and
		// builds a fresh SessionFactory each time.
		bind(SessionFactory.class).toProvider(SessionFactoryProvider.class);
		
		// Daos
		bind(IArticleDao.class).to(ArticleDao.class).in(Scopes.SINGLETON);
		// Each DAO interface maps to one shared implementation instance.
		bind(IPriceDao.class).to(PriceDao.class).in(Scopes.SINGLETON);
		bind(IPropertiesDao.class).to(PropertiesDao.class).in(Scopes.SINGLETON);
		bind(IUserDao.class).to(UserDao.class).in(Scopes.SINGLETON);
		bind(ICustomerDao.class).to(CustomerDao.class).in(Scopes.SINGLETON);
		bind(IDeviceStatusDao.class).to(DeviceStatusDao.class).in(Scopes.SINGLETON);
		bind(INotDeliveredDao.class).to(NotDeliveredDao.class).in(Scopes.SINGLETON);
		bind(IOpenPositionDao.class).to(OpenPositionDao.class).in(Scopes.SINGLETON);
		bind(IIGPreisDao.class).to(IGPreisDao.class).in(Scopes.SINGLETON);
		bind(IIGRabattDao.class).to(IGRabattDao.class).in(Scopes.SINGLETON);
		bind(IPositionDao.class).to(PositionDao.class).in(Scopes.SINGLETON);
		bind(IOrderDao.class).to(OrderDao.class).in(Scopes.SINGLETON);
		bind(IDeviceDao.class).to(DeviceDao.class).in(Scopes.SINGLETON);
		bind(IVolumeOfSalesDao.class).to(VolumeOfSalesDao.class).in(Scopes.SINGLETON);
		
		// Tables
		bind(TableArticles.class).in(Scopes.SINGLETON);
		// These singletons are separate objects from the Table instances that TableSetProvider
		// creates with new.
		bind(TableVolumeOfSales.class).in(Scopes.SINGLETON);
		bind(TablePrices.class).in(Scopes.SINGLETON);
		bind(TableProperties.class).in(Scopes.SINGLETON);
		bind(TableUsers.class).in(Scopes.SINGLETON);
		
		bind(TableCustomers.class).in(Scopes.SINGLETON);
		bind(TableDeviceStatus.class).in(Scopes.SINGLETON);
		bind(TableOpenPositions.class).in(Scopes.SINGLETON);
		bind(TableNotDelivered.class).in(Scopes.SINGLETON);
		bind(TableIgPreise.class).in(Scopes.SINGLETON);
		bind(TableIgRabatte.class).in(Scopes.SINGLETON);
		bind(TablePositions.class).in(Scopes.SINGLETON);
		bind(TableOrders.class).in(Scopes.SINGLETON);
		bind(TableDevices.class).in(Scopes.SINGLETON);
	}
	
	/**
	 * Gives the set of tables its own type so it can be bound and injected apart from other sets.
	 */
	public final static class TableSet extends HashSet<Table>
	{
		TableSet()
		{ }
	}
	
	/**
	 * Provider für H2 DataSource
	 */
	public static class H2DataSourceProvider implements Provider<DataSource>
	{
		/**
		 * A relative path, so the database folder is resolved against the process's working
		 * directory.
		 */
		public static final String DATABASE_DIR = "Database";
		
		@Override
		public DataSource get()
		{
			File dbDir = new File(DATABASE_DIR);
			// Creates the folder and any missing parents on first start.
			if (!dbDir.exists())
			{
				dbDir.mkdirs();
			}
			JdbcDataSource dataSource = new JdbcDataSource();
			// The database file lives inside the Database folder, and the URL is also stored in
			// the shared field for HibernateUtil.
			_sMyURL = "jdbc:h2:./" + DATABASE_DIR + "/rptrade.db;MV_STORE=FALSE;MVCC=TRUE;DATABASE_TO_UPPER=FALSE";
			dataSource.setURL(_sMyURL);
			
			return dataSource;
		}
	}
	
	/**
	 * Provider für MySql DataSource
	 */
	public static class MySQLDataSourceProvider implements Provider<DataSource>
	{
		@Override
		public DataSource get()
		{
			MysqlDataSource dataSource = null;
			
			try
			{
				_sMyURL = "jdbc:mysql://" + _sMySQLServer + ":" + _sMySQLPort + "/" + _sMySQLDBName + "?useUnicode=true&allowMultiQueries=true&rewriteBatchedStatements=false&characterEncoding=UTF-8";
				dataSource = new MysqlDataSource();
				dataSource.setURL(_sMyURL);
				dataSource.setUser(_sMySQLUser);
				dataSource.setPassword(_sMySQLPW);
			}
			catch (Exception e)
			{
			}
			
			return dataSource;
		}
	}
	
	/**
	 * Provider für SessionFactory
	 */
	public static class SessionFactoryProvider implements Provider<SessionFactory>
	{
		/**
		 * The singleton DataSource bound in configure(), passed to Hibernate as its connection
		 * source.
		 */
		private DataSource dataSource;
		
		@Inject
		public SessionFactoryProvider(DataSource dataSource)
		{
			this.dataSource = dataSource;
		}
		
		@Override
		public SessionFactory get()
		{
			// configure() with no argument loads hibernate.cfg.xml from the classpath.
			Configuration configuration = new Configuration();
			configuration.configure();
			// The datasource setting is applied after the file's properties, so Hibernate connects
			// through the injected DataSource.
			StandardServiceRegistry serviceRegistry = configuration.getStandardServiceRegistryBuilder()
			    .applySettings(configuration.getProperties())
			    .applySetting("hibernate.connection.datasource", dataSource).build();
			
			return configuration.buildSessionFactory(serviceRegistry);
		}
	}
	
	/**
	 * Provider für SQLProvider
	 */
	public static class SQLProviderProvider implements Provider<SQLProvider>
	{
		/**
		 * Compared exactly against the value of DatabaseMetaData.getDatabaseProductName().
		 */
		private static final String PRODUCT_H2 = "H2";
		private static final String PRODUCT_MYSQL = "MySQL";
		private final static String PRODUCT_MSSQL = "Microsoft SQL Server";
		private final static String PRODUCT_POSTGRE = "PostgreSQL";
		private final static String PRODUCT_ORACLE = "Oracle";
		private final static String PRODUCT_HSQL = "HSQL Database Engine";
		
		/**
		 * Field injection; Guice sets this before get() can be called.
		 */
		@Inject
		private DataSource dataSource;
		
		@Override
		public SQLProvider get()
		{
			// The connection is opened only to read metadata, and try-with-resources closes it on
			// every path.
			try (Connection connection = dataSource.getConnection())
			{
				DatabaseMetaData metaData = connection.getMetaData();
				String productName = metaData.getDatabaseProductName();
				
				// For example, an H2 connection reports "H2", so an H2SQLProvider is returned.
				switch (productName)
				{
				case PRODUCT_H2:
					return new H2SQLProvider();
				case PRODUCT_MYSQL:
					return new MySQLProvider();
				// Any other product, including the other names declared above, makes the
				// SQLProvider binding fail when it is created.
				default:
					throw new RuntimeException("Unsupported database '" + productName + "'");
				}
			}
			catch (SQLException e)
			{
				// An error mail goes out before the failure is rethrown as an unchecked exception.
				MailSender.sendErrorMail("Could not read connection metadata " + e);
				throw new RuntimeException("Could not read connection metadata", e);
			}
		}
	}
	
	/**
	 * Provider für TableSet
	 */
	public static class TableSetProvider implements Provider<TableSet>
	{
		/**
		 * Both dependencies are handed to every Table constructor below.
		 */
		private DataSource dataSource;
		private SQLProvider sqlProvider;
		
		@Inject
		public TableSetProvider(DataSource dataSource, SQLProvider sqlProvider)
		{
			this.dataSource = dataSource;
			this.sqlProvider = sqlProvider;
		}
		
		@Override
		public TableSet get()
		{
			// Each table gets the same DataSource and SQLProvider; because this is a HashSet,
			// iteration order does not follow the order of these add calls.
			TableSet t = new TableSet();
			t.add(new TableUsers(dataSource, sqlProvider));
			t.add(new TableProperties(dataSource, sqlProvider));
			t.add(new TablePrices(dataSource, sqlProvider));
			t.add(new TableArticles(dataSource, sqlProvider));
			t.add(new TableVolumeOfSales(dataSource, sqlProvider));
			
			t.add(new TableCustomers(dataSource, sqlProvider));
			t.add(new TableDeviceStatus(dataSource, sqlProvider));
			t.add(new TableOpenPositions(dataSource, sqlProvider));
			t.add(new TableNotDelivered(dataSource, sqlProvider));
			t.add(new TableIgPreise(dataSource, sqlProvider));
			t.add(new TableIgRabatte(dataSource, sqlProvider));
			t.add(new TablePositions(dataSource, sqlProvider));
			t.add(new TableOrders(dataSource, sqlProvider));
			t.add(new TableDevices(dataSource, sqlProvider));
			
			// The same set is reused for every later injection, because the binding is a
			// singleton.
			return t;
		}
	}
}
