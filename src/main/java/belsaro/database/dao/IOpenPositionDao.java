package belsaro.database.dao;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import belsaro.database.data.OpenPosition;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * Interface for openPosition database DAO
 */
public interface IOpenPositionDao {
	/**
	 * Loads a openPosition entry from the database. The entry is identified by the kundennummer and rechnungsnummer
	 * concatenation, example: '1234567890'.
	 * @param kundenRechnung	The kundennummer + rechnungsnummer.
	 * @return					The openPosition entry with the identifier or <code>null</code> if not found.
	 */
	OpenPosition get(@NotNull String kundenRechnung, long rowId) throws OperationFailedException, NoResultException;

	/**
	 * Saves a openPosition entry in the database. If there is an existing entry with the same {@code  key}, that entry is overwritten.
	 * @param openPosition		The entry to persist.
	 * @throws OperationFailedException	If an sql exception occurs on persist.
	 */
	void save(@NotNull OpenPosition openPosition) throws OperationFailedException;

	/**
	 * Returns all openPosition entries in the database from and to the specified dates.
	 * @param from	Start Date or <code>null</code> to not care about start date.
	 * @param to	End Date or <code>null</code> to not care about end date.
	 * @return		List of openPosition entries or an empty list if none exist.
	 * @throws OperationFailedException If an sql error occurs.
	 * @throws IllegalArgumentException If argument fails validation.
	 */
	List<OpenPosition> loadOpenPositionsInDateRange(Date from, Date to) throws OperationFailedException,
			IllegalArgumentException;

	/**
	 * Returns all openPosition entries in the database.
	 */
	List<OpenPosition> loadAll() throws OperationFailedException;
}
