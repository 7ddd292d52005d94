/*
 * Persists, looks up and deletes Position entities through Hibernate and lowers an article's stock
 * when a position is booked. save uses the current session of HibernateUtil's factory, while the
 * finders and deleteAll open sessions on the injected factory. saveAndUpdateLagerbestand chains
 * save with a stock update done through IArticleDao, which mails an error before rethrowing on
 * failure. Positions are tied to orders through gehoertZuBelegId, which the finders compare as
 * strings.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jetbrains.annotations.NotNull;

import belsaro.database.HibernateUtil;
import belsaro.database.data.Article;
import belsaro.database.data.Order;
import belsaro.database.data.Position;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;

public class PositionDao implements IPositionDao {

    private SessionFactory sessionFactory;
    /**
     * Used only to load and store the article whose stock a saved position changes.
     */
    private IArticleDao articleDao;
    @Inject
    public PositionDao(IArticleDao articleDao, SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
        this.articleDao = articleDao;
    }

    /**
     * Saves or updates one position in its own transaction; HibernateUtil.rollbackAndClose
     * receives the session on every path, also after commit and close.
     */
    @Override
    public void save(Position position) throws OperationFailedException {
        Session session = null;
        try {
            SessionFactory sessFact = HibernateUtil.getSessionFactory();
            session = sessFact.getCurrentSession();

            session.beginTransaction();

            session.saveOrUpdate(position);

            session.getTransaction().commit();

            session.close();
        }
        catch (HibernateException e) {
            throw new OperationFailedException(e);
        } finally {
            HibernateUtil.rollbackAndClose(session);
        }
    }

    @Override
    public void saveAndUpdateLagerbestand(Position position) throws OperationFailedException {
        // The position is committed before the stock is touched, so a failure in
        // updateLagerbestand leaves the saved position in place.
        save(position);
        updateLagerbestand(position);
    }

    /**
     * Subtracts the position's quantity from the article's stock: stock 10 with menge "3" becomes
     * 7, and menge "-2" raises it to 12. A menge that is not an integer throws
     * NumberFormatException, which, like a failed load or save, sends an error mail and is wrapped
     * in OperationFailedException.
     */
    private void updateLagerbestand(Position position) throws OperationFailedException {
        try {
            Article article = articleDao.loadArticleByArtikelnummer(position.getArtikelnummer());
            int lagerbestandNeu = article.getLagerbestand() - Integer.parseInt(position.getMenge());
            article.setLagerbestand(lagerbestandNeu);
            articleDao.saveArticle(article);
        } catch (OperationFailedException | NumberFormatException e) {
            MailSender.sendErrorMail(String.format("Could not update lagerbestand for article with artikelnummer '%s' ", position.getArtikelnummer()) + e.toString());
            throw new OperationFailedException(e);
        } catch (NoResultException e) {
            // Unbekannter Artikel: kein Lagerbestand zu aktualisieren
        }
    }

    /**
     * Returns only the first matching position; with no match, get(0) on the empty list throws
     * IndexOutOfBoundsException, which is not wrapped.
     */
    @Override
    public Position findByBelegId(@NotNull String belegId) throws OperationFailedException {
        Session session = null;
        try {
            session = sessionFactory.openSession();
            session.beginTransaction();

            Query query = session.createQuery("SELECT p FROM Position p WHERE p.gehoertZuBelegId = :belegid");
            query.setString("belegid", belegId);
            List result = query.list();

            session.getTransaction().commit();
            session.close();

            return (Position) result.get(0);
        } catch (HibernateException e) {
            throw new OperationFailedException(e);
        } finally {
            HibernateUtil.rollbackAndClose(session);
        }
    }

    @Override
    public List<Position> findByOrder(@NotNull Order order) throws OperationFailedException {
        Session session = null;
        try {
            session = sessionFactory.openSession();

            Query query = session.createQuery("FROM Position p WHERE p.gehoertZuBelegId = :gehoertZuBelegId");
            // Positions are linked by the order's laufnummer, which the order import writes into gehoertZuBelegId.
            query.setString("gehoertZuBelegId", String.valueOf(order.getLaufnummer()));
            List<Position> result = query.list();
            session.close();
            return result;
        } catch (HibernateException e) {
            throw new OperationFailedException(e);
        } finally {
            HibernateUtil.rollbackAndClose(session);
        }
    }

    @Override
    public List<Position> findByOrderAndDeliveryDate(Order order, String deliveryDate) throws OperationFailedException {
        Session session = null;
        try {
            session = sessionFactory.openSession();

            // Both filters are exact string comparisons, so deliveryDate must use the same text
            // form as the stored lieferdatum.
            Query query = session.createQuery("FROM Position p WHERE p.gehoertZuBelegId = :gehoertZuBelegId AND p.lieferdatum = :lieferdatum");
            query.setString("gehoertZuBelegId", String.valueOf(order.getLaufnummer()));
            query.setString("lieferdatum", deliveryDate);
            List<Position> result = query.list();
            session.close();
            return result;
        } catch (HibernateException e) {
            throw new OperationFailedException(e);
        } finally {
            HibernateUtil.rollbackAndClose(session);
        }
    }

    @Override
    public void delete(Position position) throws OperationFailedException {
        deleteAll(Collections.singleton(position));
    }

    /**
     * Deletes all positions in one transaction on a freshly opened session; the loop does nothing
     * for an empty collection, and the transaction is still committed.
     */
    @Override
    public void deleteAll(Collection<Position> positions) throws OperationFailedException {
        Session session = null;
        try {
            session = sessionFactory.openSession();
            session.beginTransaction();

            for (Position position : positions) {
                session.delete(position);
            }
            session.getTransaction().commit();
            session.close();
        } catch (HibernateException e) {
            throw new OperationFailedException(e);
        } finally {
            HibernateUtil.rollbackAndClose(session);
        }
    }

}
