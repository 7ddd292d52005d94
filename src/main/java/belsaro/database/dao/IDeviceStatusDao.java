package belsaro.database.dao;

import belsaro.exceptions.OperationFailedException;

/**
 * Per-device access to the complete_sync_required flag, keyed by a string device id. A device with
 * no stored status counts as needing a complete sync. The flag therefore reads true until it is
 * explicitly set to false for that device or for all devices.
 */
public interface IDeviceStatusDao {
	/**
	 * Checks for the <b>complete_sync_required</b> flag for a given device_id.
	 *
	 * @param deviceId	The deviceId to check. If the device doesn't exist,
	 *                  {@link belsaro.database.dao.DeviceStatusDao#COMPLETE_SYNC_REQUIRED_DEFAULT_VALUE COMPLETE_SYNC_REQUIRED_DEFAULT_VALUE}
	 *                  will be returned.
	 * @throws OperationFailedException if SQL execution fails
	 * @throws IllegalArgumentException	if deviceId is null or empty.
	 * @return									The status of the <b>complete_sync_required</b> flag.
	 */
	boolean isCompleteSyncRequired(String deviceId) throws OperationFailedException, IllegalArgumentException;

	/**
	 * Sets the {@code complete_sync_required} flag for the given {@code deviceId} to the given {@code requiresSync}.
	 *
	 * @param deviceId			The device to set the flag for.
	 * @param requiresSync		The value to which {@code complete_sync_required} should be set.
	 * @throws IllegalArgumentException an argument is null or empty
	 * @throws OperationFailedException on SQL error
	 *
	 */
	void setCompleteSyncRequired(String deviceId, boolean requiresSync) throws OperationFailedException, IllegalArgumentException;

	/**
	 * Changes the {@code complete_sync_required} flag for all known devices to the given {@code requiresSync}.
	 *
	 * @param requiresSync			The new value.
	 * @throws OperationFailedException if SQL command failed
	 */
	void setCompleteSyncRequiredForAllDevices(boolean requiresSync) throws OperationFailedException;
}
