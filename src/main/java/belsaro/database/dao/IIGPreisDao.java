/*
 * Contract for loading every IGPreis entry as a set and updating a single entry.
 */
package belsaro.database.dao;

import java.util.Set;

import belsaro.database.data.IGPreis;
import belsaro.exceptions.OperationFailedException;

public interface IIGPreisDao {
    Set<IGPreis> loadAll() throws OperationFailedException;
    void update(IGPreis preis) throws OperationFailedException;
}
