package belsaro.database.dao;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.NotDelivered;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * Interface for notDelivered database DAO
 */
public interface INotDeliveredDao {
	/**
	 * Loads a notDelivered entry from the database. The entry is identified by the kundennummer and rechnungsnummer
	 * concatenation, example: '1234567890'.
	 * @param kundenRechnung	The kundennummer + rechnungsnummer.
	 * @return					The notDelivered entry with the identifier or <code>null</code> if not found.
	 */
	NotDelivered get(@NotNull String kundenRechnung, long rowId) throws OperationFailedException, NoResultException;

	/**
	 * Saves a notDelivered entry in the database. If there is an existing entry with the same {@code  key}, that entry is overwritten.
	 * @param notDelivered		The entry to persist.
	 * @throws OperationFailedException	If an sql exception occurs on persist.
	 */
	void save(@NotNull NotDelivered notDelivered) throws OperationFailedException;

	/**
	 * Returns all notDelivered entries in the database
	 * @return		List of notDelivered entries or an empty list if none exist.
	 * @throws OperationFailedException	If an sql exception occurs on persist.
	 */
	List<NotDelivered> getAll() throws OperationFailedException;
}
