package belsaro.database.dao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.Customer;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * Interface for customer database DAO
 */
public interface ICustomerDao {

    /**
     * Saves a customer entry in the database. It will either be inserted if new or updated if it already exists.
     * The check if the customer exists is done using the kundennummer. If updating, all attributes are overwritten.
     * <p>
     * The {@link Customer#getIndex()} property is ignored when saving.
     * To prevent overwriting existing data use {@link ICustomerDao#update(Customer)}.
     * <p>
     * Note: We do not set a timestamp for update or creation. The clients are aware of changes via the "aenderungen" table, so updating
     * the objekt means to rerun a refresh.
     *
     * @param kunde The customer to be saved. kundennummer and name1 are necessary, other properties can be <code>null</code>.
     * @throws OperationFailedException If the operation failed due to other reasons.
     * @throws IllegalArgumentException If arguments fail validation.
     */
    void saveCustomer(Customer kunde) throws OperationFailedException, IllegalArgumentException;

    /**
     * Updates the customer <code>kunde</code> with the corresponding kundennummer.
     *
     * @param kunde The customer to save.
     * @throws OperationFailedException If the operation failed due to other reasons.
     */
    void update(Customer kunde) throws OperationFailedException;

    /**
     * Saves an array of customers in the database.
     *
     * @param kunden                         Array of customers to persist.
     * @throws IllegalArgumentException      If one of the customers fails validation.
     * @throws OperationFailedException      If persistence fails.
     */
    void saveBatch(Customer... kunden) throws OperationFailedException, IllegalArgumentException;

    /**
     * Saves a collection of customers in the database.
     *
     * @param kunden                         Collection of customers to persist.
     * @throws IllegalArgumentException      If one of the customers fails validation.
     * @throws OperationFailedException      If persistence fails.
     */
    void saveBatch(Collection<Customer> kunden) throws OperationFailedException, IllegalArgumentException;

    /**
     * Loads a customer by its kundennummer from the database.
     *
     * @param kundennummer The kundennummer whose entry should be returned.
     * @return The customer matching the kundennummer, or <code>null</code> if not found.
     * @throws OperationFailedException      If the operation failed.
     * @throws IllegalArgumentException      If argument fails validation.
     * @throws NoResultException
     */
    Customer loadCustomerByKundennummer(String kundennummer) throws OperationFailedException, IllegalArgumentException,
                                                                    NoResultException;

    /**
     * Deletes a customer by its kundennummer.
     *
     * @param kundennummer The kundennummer of the customer.
     * @throws OperationFailedException If the operation failed due to other reasons.
     * @throws IllegalArgumentException If the argument fails validation (e.g. null, empty string).
     * @throws NoResultException        If customer doesn't exist.
     */
    void deleteCustomerByKundennummer(@NotNull String kundennummer) throws OperationFailedException, IllegalArgumentException,
                                                                           NoResultException;

    /**
     * Deletes multiple customers using their kundennummer.
     *
     * @param kundennummern Collection of identifiers.
     * @throws OperationFailedException If the operation failed due to other reasons.
     * @throws NoResultException        If one customer doesn't exist.
     */
    void deleteCustomersByKundennummer(Collection<String> kundennummern) throws OperationFailedException, NoResultException;

    /**
     * Returns all customers between <code>from</code> and <code>to</code>.
     * Both arguments can be <code>null</code> to not care about start or end date.
     *
     * @param from Start Date or <code>null</code> to not care about start date.
     * @param to   End Date or <code>null</code> to not care about end date.
     * @return List of all matching customers.
     * @throws OperationFailedException If an sql error occurs.
     * @throws IllegalArgumentException If argument fails validation.
     */
    List<Customer> loadCustomersInDateRange(Date from, Date to) throws OperationFailedException, IllegalArgumentException;

    /**
     * Loads customers from database using multiple criteria.
     * All parameters can be null or empty to be ignored.
     */
    List<Customer> loadCustomersByCriteria(Date from, Date to, Set<String> vertreternummern, Set<String> kundentypen, Set<String> laenderkennzeichen)
            throws OperationFailedException, IllegalArgumentException;

    /**
     * Loads all customers from database.
     *
     * @return List of all customers.
     * @throws OperationFailedException If an sql error occur.
     */
    List<Customer> loadAll() throws OperationFailedException;

    /**
     * Returns all customers assigned to a given southman (vertreternummer).
     *
     * @param vertreternummer the southman id
     * @return List of customers. Empty if southman doesn't exist or no customers assigned.
     * @throws OperationFailedException if operation fails
     */
    Collection<Customer> loadByVertreternummer(@NotNull String vertreternummer) throws OperationFailedException;
}
