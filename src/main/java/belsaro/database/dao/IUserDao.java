package belsaro.database.dao;

import belsaro.database.data.User;
import belsaro.database.exceptions.EntryAlreadyExistsException;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

public interface IUserDao {
    User findUserByEmail(String email) throws OperationFailedException, NoResultException;

    /**
     * The password is passed in plain text and separately from the User; it is hashed with a new
     * salt before it is stored. A duplicate entry surfaces as EntryAlreadyExistsException.
     */
    void saveUser(User user, String plaintextPassword) throws OperationFailedException, EntryAlreadyExistsException;

    void deleteUser(String email) throws OperationFailedException;
}
