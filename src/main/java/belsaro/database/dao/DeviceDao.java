/*
 * Stores, loads and deletes Device entities through Hibernate. Each method gets the current
 * session from HibernateUtil.getSessionFactory(), does its work, and closes the session itself.
 * Any HibernateException is wrapped in OperationFailedException. A finally block then always
 * passes the session to HibernateUtil.rollbackAndClose. updateLetzterKontakt builds on
 * getByGeraetenummerStart and save, so a contact update uses two separate sessions and
 * transactions: one to read, one to write.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

import belsaro.database.HibernateUtil;
import belsaro.database.data.Device;
import belsaro.exceptions.OperationFailedException;

public class DeviceDao implements IDeviceDao {
	private SessionFactory sessionFactory;

	@Inject
	public DeviceDao(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	@Override
	public void save(Device device) throws OperationFailedException {
		Session session = null;
		try {
			SessionFactory sessFact = HibernateUtil.getSessionFactory();
			// The entity hook runs before any session exists, so values it sets are already on the
			// device when saveOrUpdate inserts a new entity or updates a known one.
			device.onPrePersist();
			session = sessFact.getCurrentSession();
			session.beginTransaction();
			session.saveOrUpdate(device);
			session.getTransaction().commit();
			session.close();
		} catch(HibernateException e) {
			throw new OperationFailedException(e);
		} finally {
			// Runs after success and after failure. The session is still null if getting the
			// factory or session threw.
			HibernateUtil.rollbackAndClose(session);
		}
	}

	@Override
	public Device getById(Long deviceId) throws OperationFailedException {
		Session session = null;
		try {
			SessionFactory sessFact = HibernateUtil.getSessionFactory();
			session = sessFact.getCurrentSession();
			// Hibernate's get returns null when no row has this id, and that null is passed
			// straight back to the caller.
			Device device = session.get(Device.class, deviceId);
			session.close();
			return device;
		} catch(HibernateException e) {
			throw new OperationFailedException(e);
		} finally {
			HibernateUtil.rollbackAndClose(session);
		}
	}

	@Override
	public Device getByGeraetenummerStart(String geraetenummerStart) throws OperationFailedException {
		Session session = null;
		try {
			// Only the first 10 characters are compared, e.g. "ABCDEFGHIJKL" becomes "ABCDEFGHIJ";
			// shorter input is used unchanged. A null argument throws NullPointerException, which
			// this catch does not wrap.
			String geraeteNr = (geraetenummerStart.length() <= 10) ? geraetenummerStart : geraetenummerStart.substring(0, 10);
			SessionFactory sessFact = HibernateUtil.getSessionFactory();
			session = sessFact.getCurrentSession();
			Transaction tr = session.beginTransaction();
			CriteriaBuilder cb = session.getCriteriaBuilder();
			CriteriaQuery cq = cb.createQuery(Device.class);
			Root device = cq.from(Device.class);
			cq.where(
					cb.equal(device.get("geraeteNrStart"), geraeteNr)
			);
			cq.select(device);
			List results = session.createQuery(cq).getResultList();
			tr.commit();
			// Only the first match in result order is returned, even if several devices share the
			// prefix; with no match the result is null.
			Device d = (results.size() > 0) ? (Device) results.get(0) : null;
			session.close();
			return d;
		} catch (HibernateException e) {
			throw new OperationFailedException(e);
		} finally {
			HibernateUtil.rollbackAndClose(session);
		}
	}

	@Override
	public List<Device> getAll() throws OperationFailedException {
		Session session = null;
		try {
			SessionFactory sessFact = HibernateUtil.getSessionFactory();
			session = sessFact.getCurrentSession();
			Transaction tr = session.beginTransaction();
			CriteriaBuilder cb = session.getCriteriaBuilder();
			CriteriaQuery cq = cb.createQuery(Device.class);
			cq.from(Device.class);
			// The query has no where clause, so it returns every device, or an empty list when
			// none exist.
			List result = session.createQuery(cq).getResultList();
			tr.commit();
			session.close();
			return result;
		} catch (HibernateException e) {
			throw new OperationFailedException(e);
		} finally {
			HibernateUtil.rollbackAndClose(session);
		}
	}

	@Override
	public void delete(Device device) throws OperationFailedException {
		Session session = null;
		try {
			SessionFactory sessFact = HibernateUtil.getSessionFactory();
			session = sessFact.getCurrentSession();
			session.beginTransaction();
			session.delete(device);
			session.getTransaction().commit();
			session.close();
		} catch(HibernateException e) {
			throw new OperationFailedException(e);
		} finally {
			HibernateUtil.rollbackAndClose(session);
		}
	}

	@Override
	public boolean updateLetzterKontakt(String geraetenummerStart) throws OperationFailedException {
		// Same 10-character cut as in getByGeraetenummerStart, e.g. "ABCDEFGHIJKL" becomes
		// "ABCDEFGHIJ".
		String geraeteNr = (geraetenummerStart.length() > 10) ? geraetenummerStart.substring(0, 10) : geraetenummerStart;
		Device device = getByGeraetenummerStart(geraeteNr);
		if(device != null) {
			// The timestamp comes from the JVM clock at the time of the call. save then writes the
			// whole device in its own transaction.
			device.setLetzterKontakt(new Date());
			save(device);
			return true;
		} else {
			return false;
		}
	}
}
