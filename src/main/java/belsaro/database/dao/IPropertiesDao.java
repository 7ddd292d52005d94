/*
 * Declares a string key-value store: check whether a key exists, read a value (failing with
 * NoResultException or falling back to a default), write a mapping and remove one.
 */
package belsaro.database.dao;

import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

public interface IPropertiesDao {
    boolean hasKey(String key) throws OperationFailedException;

    String get(String key) throws NoResultException, OperationFailedException;

    String get(String key, String def) throws OperationFailedException;

    void set(String key, String value) throws OperationFailedException;

    void removeMapping(String key) throws OperationFailedException;
}
