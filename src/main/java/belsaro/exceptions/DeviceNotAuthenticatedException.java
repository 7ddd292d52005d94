package belsaro.exceptions;

/**
 * Should be thrown if a request from an unauthenticated device is being processed.
 */
public class DeviceNotAuthenticatedException extends Exception
{
    public DeviceNotAuthenticatedException()
    {}

    public DeviceNotAuthenticatedException(String message)
    {
        super(message);
    }
}
