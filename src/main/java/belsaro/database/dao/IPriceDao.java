/*
 * Declares storage for Price records: saving one price or a batch given as a set or as varargs,
 * loading all as a set, and loading those in a date range, which may throw
 * IllegalArgumentException.
 */
package belsaro.database.dao;

import java.util.Date;
import java.util.List;
import java.util.Set;

import belsaro.database.data.Price;
import belsaro.exceptions.OperationFailedException;

public interface IPriceDao {
    void savePrice(Price price) throws OperationFailedException;

    void saveBatch(Set<Price> priceSet) throws OperationFailedException;

    void saveBatch(Price... prices) throws OperationFailedException;

    Set<Price> loadAllPrices() throws OperationFailedException;

    List<Price> loadPricesInDateRange(Date start, Date end)
            throws OperationFailedException, IllegalArgumentException;
}
