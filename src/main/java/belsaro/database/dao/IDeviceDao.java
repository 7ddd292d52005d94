package belsaro.database.dao;

import java.util.List;

import belsaro.database.data.Device;
import belsaro.exceptions.OperationFailedException;

/**
 * Persistence for devices. A device is found either by its numeric id or by the start of its
 * geraetenummer. The start is compared exactly after longer input is cut to ten characters, so a
 * nine-character argument matches only a stored nine-character start. The lookups return null when
 * nothing matches and do not throw.
 */
public interface IDeviceDao {
	/**
	 * Saves a device in the database
	 * @param device	The device to be saved.
	 * @throws OperationFailedException If the operation failed due to other reasons.
	 */
	void save(Device device) throws OperationFailedException;

	/**
	 * Loads a device from the database using the device id.
	 * @param deviceId							The geräetenummer of the device.
	 * @return									A device or <code>null</code> if no entry was found.
	 * @throws OperationFailedException			If the operation failed.
	 */
	Device getById(Long deviceId) throws OperationFailedException;

	/**
	 * Loads a device from the database.
	 * @param geraetenummerStart				The first nine or ten characters of the geräetenummer of the device.
	 * @return									A device or <code>null</code> if no entry was found.
	 * @throws OperationFailedException			If the operation failed.
	 */
	Device getByGeraetenummerStart(String geraetenummerStart) throws OperationFailedException;

	/**
	 * Loads all devices from the database.
	 * @return									List of all devices.
	 * @throws OperationFailedException			If the operation failed.
	 */
	List<Device> getAll() throws OperationFailedException;

	/**
	 * Deletes a device from the database.
	 * @param device							The device that is to be deleted.
	 * @throws OperationFailedException			If the operation failed.
	 */
	void delete(Device device) throws OperationFailedException;

	/**
	 * Updates the device with the geräetenummer that begins with geraetenummerStart described by the parameter. Set's the last contact
	 * timestamp to the current time.
	 * @param geraetenummerStart				The first ten characters of the geräetenummer of the client
	 * @return									<code>true</code> if last_contact was updated.
	 * 											<code>false</code> if the device wasn't found and no update occurred.
	 * @throws OperationFailedException			If the operation failed.
	 */
	boolean updateLetzterKontakt(String geraetenummerStart) throws OperationFailedException;
}
