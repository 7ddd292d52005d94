package belsaro.database.dao;

import belsaro.database.data.User;
import belsaro.database.exceptions.EntryAlreadyExistsException;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

public interface IUserDao {
    User findUserByEmail(String email) throws OperationFailedException, NoResultException;

    /**
     * The password is passed already encoded and separately from the User. A duplicate entry
     * surfaces as EntryAlreadyExistsException.
     */
    void saveUser(User user, String encodedPassword) throws OperationFailedException, EntryAlreadyExistsException;

    void deleteUser(String email) throws OperationFailedException;
}
