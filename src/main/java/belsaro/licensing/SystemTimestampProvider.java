/*
 * Supplies the real current time as a new Date on each call.
 */
package belsaro.licensing;

import java.util.Date;

public class SystemTimestampProvider implements ITimestampProvider {
    @Override
    public Date getCurrentTimestamp() {
        return new Date();
    }
}
