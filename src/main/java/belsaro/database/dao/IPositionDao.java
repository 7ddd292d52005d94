package belsaro.database.dao;

import java.util.Collection;
import java.util.List;

import belsaro.database.data.Order;
import belsaro.database.data.Position;
import belsaro.exceptions.OperationFailedException;

/**
 * Data access for order positions. Database failures are reported as OperationFailedException.
 */
public interface IPositionDao {

    void save(Position position) throws OperationFailedException;

    /**
     * Separate from save so that callers choose explicitly whether the Lagerbestand is touched.
     */
    void saveAndUpdateLagerbestand(Position position) throws OperationFailedException;

    Position findByBelegId(String belegId) throws OperationFailedException;

    List<Position> findByOrder(Order order) throws OperationFailedException;

    /**
     * minDeliveryDate is passed as a String, not a Date, so its expected format is set by the
     * implementation.
     */
    List<Position> findByOrderAndDeliveryDate(Order order, String minDeliveryDate) throws OperationFailedException;

    /**
     * Entfernt die übergebene Position aus der Datenbank
     * @param position Die zu entfernende Position
     * @throws OperationFailedException
     */
    void delete(Position position) throws OperationFailedException;

    /**
     * Entfernt die Positionen aus der Sammlung aus der Datenbank
     * @param positions Sammlung aller zu entfernender Positionen
     * @throws OperationFailedException
     */
    void deleteAll(Collection<Position> positions) throws OperationFailedException;
}
