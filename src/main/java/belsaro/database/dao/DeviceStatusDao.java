/*
 * Reads and writes a per-device complete-sync flag over plain JDBC. Each method opens its own
 * pooled connection in try-with-resources and loads its SQL text from SQLProvider by key. Every
 * SQLException is wrapped in OperationFailedException. A device with no stored row reads as the
 * default value, so callers always get a boolean.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;

public class DeviceStatusDao implements IDeviceStatusDao {
	/**
	 * Returned by isCompleteSyncRequired when the query finds no row for the device.
	 */
	private static final boolean COMPLETE_SYNC_REQUIRED_DEFAULT_VALUE = true;
	/**
	 * These are lookup keys for SQLProvider, not SQL text; the parameter positions bound below
	 * must match the placeholders in that text.
	 */
	private static final String SQL_SELECT_COMPLETESYNCREQUIRED = "dao/devicestatus/select_completesyncrequired_by_deviceid";
	private static final String SQL_SET_COMPLETESYNCREQUIRED = "dao/devicestatus/set_completesyncrequired_by_deviceid";
	private static final String SQL_SET_COMPLETESYNCREQUIRED_FOR_ALL_DEVICES = "dao/devicestatus/set_completesyncrequired_for_all_known_devices";
	
	private DataSource dataSource;
	private SQLProvider sqlProvider;

	@Inject
	public DeviceStatusDao(DataSource dataSource, SQLProvider sqlProvider) {
		this.dataSource = dataSource;
		this.sqlProvider = sqlProvider;
	}

	@Override
	public boolean isCompleteSyncRequired(String deviceId) throws OperationFailedException, IllegalArgumentException {
		// Trimming first means whitespace-only ids such as "  " are rejected as well as null and
		// empty.
		if(deviceId == null || deviceId.trim().length() == 0) {
			throw new IllegalArgumentException("deviceId can't be null or empty");
		}
		try(final Connection conn = dataSource.getConnection()) {
			PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_COMPLETESYNCREQUIRED));
			preparedStatement.setString(1, deviceId);
			try(ResultSet resultSet = preparedStatement.executeQuery()) {
				// get the status for this device.
				if (resultSet.next()) {
					// Only the first row is read; any further rows for the same device are
					// ignored.
					return resultSet.getBoolean("complete_sync_required");
				}
			} catch(SQLException e) {
				throw new OperationFailedException(e);
			}

		} catch (SQLException e) {
			throw new OperationFailedException(e);
		}

		//if no status is known for the deviceId, return the default value.
		return COMPLETE_SYNC_REQUIRED_DEFAULT_VALUE;
	}

	@Override
	public void setCompleteSyncRequired(String deviceId, boolean required) throws IllegalArgumentException, OperationFailedException {
		if(deviceId == null || deviceId.trim().length() == 0) {
			throw new IllegalArgumentException("deviceId can't be null or empty");
		}
		try(final Connection conn = dataSource.getConnection()) {
			PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SET_COMPLETESYNCREQUIRED));
			// The id is bound to placeholder 1 and the flag to placeholder 2, so the SQL text must
			// use that order.
			preparedStatement.setString(1, deviceId);
			preparedStatement.setBoolean(2, required);
			preparedStatement.executeUpdate();
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		}
	}

	@Override
	public void setCompleteSyncRequiredForAllDevices(boolean required) throws OperationFailedException {
		try(final Connection conn = dataSource.getConnection()) {
			PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SET_COMPLETESYNCREQUIRED_FOR_ALL_DEVICES));
			// The only placeholder is the flag; which rows change depends entirely on the SQL
			// stored under this key.
			preparedStatement.setBoolean(1, required);
			preparedStatement.executeUpdate();
		} catch (SQLException e) {
			throw new OperationFailedException(e);
		}
	}
}
