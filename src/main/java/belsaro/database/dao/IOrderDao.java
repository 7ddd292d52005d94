package belsaro.database.dao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import belsaro.database.data.Order;
import belsaro.exceptions.OperationFailedException;

/**
 * Data access for orders. Orders can be loaded with their positions through
 * getOrderWithPositionById or without them through getOrderById. getOrderById is the only method
 * here that declares no OperationFailedException, so a database failure cannot reach its callers
 * as that checked exception. The three save overloads take a single order, varargs or a
 * collection.
 */
public interface IOrderDao {
    /**
     * Speichert den Auftrag in der Datenbank
     * @param order Der Auftrag
     * @throws OperationFailedException
     */
    void save(Order order) throws OperationFailedException;

    /**
     * Speichert eine Liste von Aufträgen in der Datenbank
     * @param order Ein Array von Aufträgen
     * @throws OperationFailedException
     */
    void save(Order... order) throws OperationFailedException;

    /**
     * Speichert alle Aufträge der Sammlung in der Datenbank
     * @param orders Eine Sammlung von Aufträgen
     * @throws OperationFailedException
     */
    void save(Collection<Order> orders) throws OperationFailedException;

    /**
     * Gibt eine Liste aller Aufträge zurück
     * @return Liste aller Aufträge
     * @throws OperationFailedException
     */
    List<Order> getAll() throws OperationFailedException;

    /**
     * Gibt den genannten Auftrag mit Positionen zurück
     * @param id ID des gesuchten Auftrags
     * @return Den gesuchten Auftrag
     * @throws OperationFailedException
     */
    Order getOrderWithPositionById(Long id) throws OperationFailedException;

    /**
     * Get the specified Order without its Position
     * @param id The ID of the Order
     * @return The specified Order
     */
    Order getOrderById(Long id);

    /**
     * Gibt eine Liste aller noch nicht exportierter Aufträge zurück
     * @return Eine Liste aller noch nicht exportierten Aufträge
     * @throws OperationFailedException
     */
    List<Order> getUnexportedOrders() throws OperationFailedException;

    /**
     * Entfernt den übergebenen Auftrag aus der Datenbank
     * @param order Der zu entfernende Auftrag
     * @throws OperationFailedException
     */
    void delete(Order order) throws OperationFailedException;

    /**
     * Entfernt die übergebenen Aufträge aus der Datenbank
     * @param orders Eine sammlung aller zu entfernender Aufträge
     * @throws OperationFailedException
     */
    void deleteAll(Collection<Order> orders) throws OperationFailedException;

    /**
     * Sucht nach Aufträgen mit den angegebenen Parametern; null schränkt nicht ein, ohne jeden Parameter kommen alle Aufträge
     * @param geraetenummer Filtert nach Gerätenummer
     * @param kennzeichen Filtert nach Kennzeichen
     * @param belegnummer Filtert nach Belegnummer
     * @param mitarbeiternummer Filtert nach Mitarbeiternummer
     * @param erfasstVon Startzeitpunkt; zusammen mit erfasstBis wird erfasstBisZeit geprüft (Grenzen eingeschlossen), allein erfasstVonZeit
     * @param erfasstBis Endzeitpunkt, geprüft gegen erfasstBisZeit
     * @return Liste von Aufträgen, oder eine leere Liste.
     * @throws OperationFailedException
     */
    List<Order> getByCriteria(String geraetenummer, String kennzeichen, Integer belegnummer, String mitarbeiternummer, Date erfasstVon, Date erfasstBis) throws OperationFailedException;

}
