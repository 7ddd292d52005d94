/*
 * Returns the ISO week-of-weekyear number for a date written as day.month.year, parsing it with a
 * shared Joda-Time formatter. Null and empty input fail up front, and text that does not parse is
 * rethrown as an IllegalArgumentException that carries the input.
 */
package belsaro.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtils {

    private static final DateTimeFormatter ddMMyyyyFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");

    public static int getCalendarWeekFromDateString(String dateString) {
        if(dateString == null) {
            throw new NullPointerException("dateString is null");
        }

        if(dateString.isEmpty()) {
            throw new IllegalArgumentException("No argument given");
        }

        try {
            DateTime date = ddMMyyyyFormatter.parseDateTime(dateString);
            // ISO weeks start on Monday, so a date near New Year can fall in the neighbouring
            // week-year: "01.01.2021" gives week 53.
            return date.getWeekOfWeekyear();
        } catch(IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid argument: " + dateString, e);
        }
    }

    private DateTimeUtils() {
    }

}
