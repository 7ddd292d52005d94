/*
 * Stores, finds and deletes Order entities through Hibernate, wrapping every caught
 * HibernateException in an OperationFailedException. save, deleteAll and getAll use the current
 * session of HibernateUtil's factory inside one transaction, getOrderById,
 * getOrderWithPositionById and getByCriteria open sessions on that same factory, and
 * getUnexportedOrders opens one on the injected factory. The single and varargs overloads of save
 * and delete feed their collection forms, so committing happens in one place. The reads that
 * return positions initialize them before closing the session, so callers can use them afterwards.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.criteria.CriteriaQuery;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.jetbrains.annotations.NotNull;

import belsaro.database.HibernateUtil;
import belsaro.database.data.Order;
import belsaro.exceptions.OperationFailedException;

public class OrderDao implements IOrderDao {

    /**
     * Injected factory; only getUnexportedOrders uses it, every other method goes through
     * HibernateUtil.getSessionFactory().
     */
    private SessionFactory sessionFactory;

    @Inject
    public OrderDao(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public void save(Order o) throws OperationFailedException {
        // Wraps the single order so it takes the same transaction and batching path as bulk saves.
        save(Collections.singleton(o));
    }

    @Override
    public void save(@NotNull Order... o) throws OperationFailedException {
        save(Arrays.asList(o));
    }

    /**
     * Saves or updates every order in one transaction; saveOrUpdate inserts orders without an
     * identifier and updates the others. Commit is only reached after every order was handed to
     * the session, so a HibernateException on any order is wrapped before commit.
     */
    @Override
    public void save(Collection<Order> o) throws OperationFailedException {
        Session session = null;
        try {
            SessionFactory sessFact = HibernateUtil.getSessionFactory();
            session = sessFact.getCurrentSession();
            session.beginTransaction();
            // The loop count comes from o.size() and the iterator is advanced exactly once per
            // index to supply the elements.
            Iterator<Order> iterator = o.iterator();

            // Jedes Order-Objekt wird in der Datenbank gespeichert
            for (int i = 0; i < o.size(); i++) {
                session.saveOrUpdate(iterator.next());
                // Skipping i = 0 puts the first flush after the 21st order (i = 20) and the next
                // after the 41st; with 45 orders two flushes occur and the last four are written
                // at commit. Clearing detaches the flushed orders so the session cache does not
                // grow with the batch.
                if ((i != 0) && (i % 20 == 0)) {
                    // Alle 20 Einträge synchronisieren(speichern) wir unseren Cache mit der Datenbank
                    session.flush();
                    // Gleichzeitig löschen wir den 1st level-Cache dieser Hibernate-Session
                    session.clear();
                }
            }
            session.getTransaction().commit();
            session.close();
        } catch (HibernateException e) {
            throw new OperationFailedException(e);
        } finally {
            // Runs on every path, also after a successful commit and close, and gets null when
            // obtaining the session itself failed.
            HibernateUtil.rollbackAndClose(session);
        }
    }

    @Override
    public List<Order> getAll() throws OperationFailedException {
        Session session = null;
        try {
            SessionFactory sessFact = HibernateUtil.getSessionFactory();
            session = sessFact.getCurrentSession();

            Transaction tr = session.beginTransaction();

            // A criteria query with a root and no restrictions selects every Order row.
            CriteriaQuery cq = session.getCriteriaBuilder().createQuery(Order.class);
            cq.from(Order.class);
            List<Order> result = session.createQuery(cq).getResultList();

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
    public List<Order> getUnexportedOrders() throws OperationFailedException {
        Session session = null;
        try {
            session = sessionFactory.openSession();
            // An order whose exportiert field is null has not been exported yet; this read opens
            // no transaction.
            Query query = session.createQuery("FROM Order o WHERE o.exportiert IS NULL");
            List<Order> result = query.list();
            session.close();
            return result;
        } catch (HibernateException e) {
            throw new OperationFailedException(e);
        } finally {
            HibernateUtil.rollbackAndClose(session);
        }
    }

    /**
     * Looks up one order by primary key; uniqueResult yields null when no row matches. A
     * HibernateException is not wrapped here, and the positions are left uninitialized when the
     * session closes.
     */
    @Override
    public Order getOrderById(Long orderId) {
        Session session = HibernateUtil.getSessionFactory().openSession();
        DetachedCriteria criteria = DetachedCriteria
            .forClass(Order.class)
            .add(Restrictions.idEq(orderId));

        try {
            return (Order) criteria.getExecutableCriteria(session).uniqueResult();
        } finally {
            session.close();
        }
    }

    @Override
    public Order getOrderWithPositionById(Long orderId) throws OperationFailedException {
        try {

            Session session = null;
            Order order = null;
            try {
                session = HibernateUtil.getSessionFactory().openSession();
                // load returns a proxy without querying; calling getPositionen initializes the
                // order itself, so an unknown id surfaces here as ObjectNotFoundException, a
                // HibernateException.
                order = session.load(Order.class, orderId);
                Hibernate.initialize(order.getPositionen());

            } catch (HibernateException e) {
                e.printStackTrace();
                // Rethrown after printing so the outer catch wraps it; the inner finally still
                // closes the session first.
                throw e;
            } finally {
                if (session != null && session.isOpen()) {
                    session.close();
                }
            }
            return order;
        } catch (HibernateException e) {
            throw new OperationFailedException(e);
        }
    }

    @Override
    public List<Order> getByCriteria(String geraetenummer,
                                     String kennzeichen,
                                     Integer belegnummer,
                                     String mitarbeiternummer,
                                     Date erfasstVon,
                                     Date erfasstBis)
        throws OperationFailedException {

        // With no filter at all the unfiltered list from getAll is returned, whose positions are
        // not initialized here.
        if (geraetenummer == null && kennzeichen == null && belegnummer == null &&
                        mitarbeiternummer == null && erfasstVon == null && erfasstBis == null) {
            return getAll();
        }

        try {
            // This session is closed in the inner finally, only after every returned order's
            // positions were initialized.
            Session session = HibernateUtil.getSessionFactory().openSession();
            DetachedCriteria criteria = DetachedCriteria
                .forClass(Order.class)
                .setResultTransformer(DetachedCriteria.DISTINCT_ROOT_ENTITY);


            if (geraetenummer != null) {
                criteria.add(Restrictions.eq("geraetenummer", geraetenummer));
            }

            if (kennzeichen != null) {
                criteria.add(Restrictions.eq("kennzeichen", kennzeichen));
            }

            if (belegnummer != null) {
                // belegnummer is matched as text, so 4711 is compared with "4711".
                criteria.add(Restrictions.eq("belegnummer", belegnummer.toString()));
            }

            if (mitarbeiternummer != null) {
                criteria.add(Restrictions.eq("mitarbeiternummer", mitarbeiternummer));
            }

            // Both bounds filter erfasstBisZeit inclusively; a start alone filters erfasstVonZeit
            // with >=, an end alone filters erfasstBisZeit with <=.
            if (erfasstVon != null && erfasstBis != null) {
                criteria.add(Restrictions.between("erfasstBisZeit", erfasstVon, erfasstBis));
            } else if (erfasstVon != null) {
                criteria.add(Restrictions.ge("erfasstVonZeit", erfasstVon));
            } else if (erfasstBis != null) {
                criteria.add(Restrictions.le("erfasstBisZeit", erfasstBis));
            }

            try {
                List result = criteria.getExecutableCriteria(session).list();
                // The positions are loaded before the session closes, so Order.equals can count them.
                for (Object order : result) {
                    Hibernate.initialize(((Order) order).getPositionen());
                }

                return result;
            } finally {
                session.close();
            }
        } catch (HibernateException e) {
            throw new OperationFailedException(e);
        }
    }

    @Override
    public void delete(Order order) throws OperationFailedException {
        deleteAll(Collections.singleton(order));
    }

    @Override
    public void deleteAll(Collection<Order> orders) throws OperationFailedException {
        Session session = null;
        try {
            SessionFactory sessFact = HibernateUtil.getSessionFactory();
            session = sessFact.getCurrentSession();

            Transaction transaction = session.beginTransaction();

            // Every order is deleted in the one transaction; an empty collection commits a
            // transaction that deletes nothing.
            for (Order order : orders) {
                session.delete(order);
            }

            transaction.commit();
            session.close();
        } catch (HibernateException e) {
            throw new OperationFailedException(e);
        } finally {
            HibernateUtil.rollbackAndClose(session);
        }
    }

}
