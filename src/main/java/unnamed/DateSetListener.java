package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.plugin.datepicker.DatePickerPlugin;

import org.apache.cordova.CallbackContext;

/**
 * The date picker's answer: the picked day at the options' time of day, answered as TimeSetHandler answers a time
 * (nothing once the picker was cancelled).
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DatePickerPlugin plugin;
    private final CallbackContext callbackContext;
    private final DateFields dateFields;

    public DateSetListener(final DatePickerPlugin plugin, final DatePickerPlugin otherPlugin, final int themeResId,
            final CallbackContext callbackContext, final DateFields dateFields, final TimeSetHandlerAccess access) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
        this.dateFields = dateFields;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        final java.util.Calendar calendar = this.dateFields.calendar();
        calendar.set(year, month, day);
        new TimeSetHandler(this.plugin, this.plugin, this.callbackContext, calendar, null)
                .onTimeSet(null, this.dateFields.hour, this.dateFields.minutes);
    }
}
