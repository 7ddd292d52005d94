package belsaro.database;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.service.ServiceRegistry;

import belsaro.database.data.Device;
import belsaro.database.data.Order;
import belsaro.database.data.Position;

/**
 * Hibernate Utility for DB access
 */
public class HibernateUtil
{
	private static final SessionFactory sessionFactory;
	private static ServiceRegistry serviceRegistry;
	
	/**
	 * This block runs on first use of the class and reads DatabaseModule's static fields. The
	 * Guice module must therefore be configured and a DataSource obtained first; otherwise the
	 * type or URL is null and initialization fails.
	 */
	static
	{
		try
		{
			Configuration configuration = new Configuration();
			
			// Only these three entity classes are mapped by this factory.
			configuration.addAnnotatedClass(Position.class);
			configuration.addAnnotatedClass(Order.class);
			configuration.addAnnotatedClass(Device.class);
			
			configuration.setProperty("hibernate.connection.driver_class",
			    DatabaseModule._sMyDriver);
			configuration.setProperty("hibernate.connection.url", DatabaseModule._sMyURL);
			configuration.setProperty("dialect", DatabaseModule._sMyDialect);
			configuration.setProperty("hibernate.connection.pool_size", "1000");
			configuration.setProperty("show_sql", "true");
			// With this setting, getCurrentSession() returns a session bound to the calling
			// thread.
			configuration.setProperty("hibernate.current_session_context_class",
			    "thread");
			
			if (DatabaseModule._sDatabaseType.equals("mysql"))
			{
				configuration
				    .setProperty("hibernate.connection.username", DatabaseModule._sMySQLUser);
				configuration.setProperty("hibernate.connection.password", DatabaseModule._sMySQLPW);
			}
			
			// Disable the cache provider for H2
			if (DatabaseModule._sDatabaseType.toUpperCase().equals("H2"))
			{
				configuration.setProperty("cache.provider_class",
				    "org.hibernate.cache.internal.NoCacheProvider");
			}
			
			StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder()
			    .applySettings(configuration.getProperties());
			
			sessionFactory = configuration.buildSessionFactory(builder.build());
		}
		catch (Throwable ex)
		{
			// Make sure you log the exception, as it might be swallowed
			System.err.println("Enitial SessionFactory creation failed" + ex);
			// After this error, every later use of the class throws NoClassDefFoundError.
			throw new ExceptionInInitializerError(ex);
		}
	}
	
	public static SessionFactory getSessionFactory()
	{
		return sessionFactory;
	}
	
	/**
	 * Rolls back a transaction that is still active and closes the session. Hibernate reports
	 * most save failures as a PersistenceException rather than a HibernateException, so the DAOs
	 * call this in a finally block.
	 */
	public static void rollbackAndClose(Session session)
	{
		if (session != null && session.isOpen())
		{
			try
			{
				if (session.getTransaction().isActive())
				{
					session.getTransaction().rollback();
				}
			}
			finally
			{
				session.close();
			}
		}
	}
}
