package belsaro.licensing;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

import belsaro.database.dao.IDeviceDao;
import belsaro.database.data.Device;
import belsaro.exceptions.OperationFailedException;

public class DeviceAuthenticator {

    private License license;
    private IDeviceDao deviceDao;

    @Inject
    public DeviceAuthenticator(RPCopyProtection rpCopyProtection, IDeviceDao deviceDao) {
        this.license = rpCopyProtection.getLicense().isPresent() ? rpCopyProtection.getLicense().get() : null;
        this.deviceDao = deviceDao;
    }

    public boolean isDeviceAuthenticated(@NotNull String deviceId) {
        if (deviceId == null) throw new IllegalArgumentException("deviceId");

        if (license == null) {
            return false;
        } else {
            if (license.acceptsAllDevices()) {
                // no need to check for the presence of the device in the database;
                //   all devices are allowed by the license
                return true;
            } else if (license.getLicenseSchemaVersion() >= 2) {
                // check if this device number is registered/authenticated in the database
                try {
                    Device device = deviceDao.getByGeraetenummerStart(deviceId.substring(0, 10));
                    return device != null;
                } catch (OperationFailedException exc) {
                    // OperationFailedException --> false will be returned at the end
                }
            } else {
                // check if this device is named in the license's list (schema version < 2)
                return license.acceptsDevice(deviceId);
            }
        }

        return false;
    }

}
