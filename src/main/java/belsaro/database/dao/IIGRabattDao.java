/*
 * Contract for loading every IGRabatt entry as a set and updating a single entry.
 */
package belsaro.database.dao;

import java.util.Set;

import belsaro.database.data.IGRabatt;
import belsaro.exceptions.OperationFailedException;

public interface IIGRabattDao {
    Set<IGRabatt> loadAll() throws OperationFailedException;
    void update(IGRabatt rabatt) throws OperationFailedException;
}
