package unnamed;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * The options of DatePickerPlugin's "show": the date and time to start from ("date", milliseconds, now when absent)
 * and the bounds ("minDate", "maxDate", milliseconds; 0 or absent is no bound).
 */
public class DateFields {
    final int year, month, day, hour, minutes;
    private final long minDate, maxDate;

    public DateFields(final JSONObject options) {
        final Calendar calendar = Calendar.getInstance();
        if (options.optLong("date", 0) > 0) {
            calendar.setTimeInMillis(options.optLong("date"));
        }
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minutes = calendar.get(Calendar.MINUTE);
        this.minDate = options.optLong("minDate", 0);
        this.maxDate = options.optLong("maxDate", 0);
    }

    /** The start date and time as a calendar. */
    Calendar calendar() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(this.year, this.month, this.day, this.hour, this.minutes, 0);
        return calendar;
    }

    public static int getYear(final DateFields fields) {
        return fields.year;
    }

    public static int getMonth(final DateFields fields) {
        return fields.month;
    }

    public static int getDay(final DateFields fields) {
        return fields.day;
    }

    public static long getMinDate(final DateFields fields) {
        return fields.minDate;
    }

    public static long getMaxDate(final DateFields fields) {
        return fields.maxDate;
    }
}
