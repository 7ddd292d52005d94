package belsaro.licensing;

import java.util.Date;

/**
 * This interface provides a method to access the current system timestamp.
 * It can be used to abstract from System.currentTimeMillis() and get a date representation.
 */
public interface ITimestampProvider {

    public Date getCurrentTimestamp();

}
