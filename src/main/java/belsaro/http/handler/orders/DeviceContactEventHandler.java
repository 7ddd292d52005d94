package belsaro.http.handler.orders;

import com.google.inject.Inject;

import belsaro.database.dao.IDeviceDao;
import belsaro.exceptions.DeviceNotAuthenticatedException;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.DeviceAuthenticator;

/**
 * Handles device contact events.
 */
public class DeviceContactEventHandler {
    private IDeviceDao deviceDao;
    private DeviceAuthenticator deviceAuthenticator;


    @Inject
    public DeviceContactEventHandler(IDeviceDao deviceDao, DeviceAuthenticator deviceAuthenticator) {
        this.deviceDao = deviceDao;
        this.deviceAuthenticator = deviceAuthenticator;
    }


    /**
     * This should be called if the device with the given device id connected to the server.
     *
     * An exception will be thrown if the device isn't authenticated.
     *
     * @param deviceId The device ID.
     *
     * @throws DeviceNotAuthenticatedException Device not authenticated.
     */
    public void onDeviceConnected(final String deviceId) throws DeviceNotAuthenticatedException {
        if (!deviceAuthenticator.isDeviceAuthenticated(deviceId)) {
            throw new DeviceNotAuthenticatedException();
        }

        updateContactTimestamp(deviceId);
    }


    private void updateContactTimestamp(final String deviceId) {
        try {
            deviceDao.updateLetzterKontakt(deviceId);
        } catch (OperationFailedException e) {
            // if update fails, this isn't a big problem
            // do not handle this
        }
    }
}
