/*
 * Answers a time picker by writing the chosen hour and minute into a Calendar, zeroing the
 * seconds, and passing that moment to the Cordova callback as a UTC ISO-8601 string. First it
 * calls DatePickerPlugin.Mc with the plugin; a true result makes it return without sending
 * anything. The public constructor takes an extra TimeSetHandlerAccess and delegates to the
 * private one.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.plugin.datepicker.DatePickerPlugin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;

/**
 * Handler of time picker callbacks
 *
 */
public final class TimeSetHandler implements TimePickerDialog.OnTimeSetListener {

    private final CallbackContext callback;
    private Calendar calendar;

    public final DatePickerPlugin plugin;

    /**
     * Create handler for provided callback context and initial calendar
     *
     * @param callback
     * @param calendar
     */
    private TimeSetHandler(final DatePickerPlugin plugin, final DatePickerPlugin otherPlugin,
            final CallbackContext callback, final Calendar calendar) {

        this.plugin = plugin;
        this.callback = callback;
        // With a null calendar the current moment is used, so today's date is kept under the
        // picked time. Milliseconds are left unchanged, but the format below does not print them.
        this.calendar = calendar != null ? calendar : Calendar.getInstance();
    }

    public TimeSetHandler(final DatePickerPlugin plugin, final DatePickerPlugin otherPlugin,
            final CallbackContext callback, final Calendar calendar, final TimeSetHandlerAccess access) {
        this(plugin, otherPlugin, callback, calendar);
    }

    /**
     * Generate ISO date string for UTC time zone
     *
     * @return gmt string
     */
    private static String formatGMT(final Calendar calendar) {
        // A new formatter on each call, since SimpleDateFormat holds mutable state. T and Z are
        // literal characters, and HH is the 24-hour field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The output is shifted to GMT: in a zone at UTC+9, picking 09:30 prints T00:30:00Z, and
        // an earlier hour can move the printed date back one day.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        if (DatePickerPlugin.Mc(plugin))
            return;
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Zeroing the seconds makes the result always end in :00Z.
        calendar.set(Calendar.SECOND, 0);
        this.callback.success(formatGMT(this.calendar));
    }
}
