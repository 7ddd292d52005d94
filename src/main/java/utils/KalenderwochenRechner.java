/*
 * Converts a dd.MM.yyyy date string to its ISO week-of-weekyear number.
 */
package utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@Deprecated
public class KalenderwochenRechner {
@Deprecated
	public static int kalenderwocheFromDatum(String datumString) {
		// Null or empty yields 0, which is never a real week number; malformed text throws when
		// parsed.
		if (datumString == null || datumString.isEmpty()) {
			return 0;
		} else {
			DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy");
			DateTime date = fmt.parseDateTime(datumString);
			
			return date.getWeekOfWeekyear();
			
		}
	}
}
