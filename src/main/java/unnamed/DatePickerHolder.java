package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.plugin.datepicker.DatePickerPlugin;

import org.apache.cordova.CallbackContext;

/**
 * Opens DatePickerPlugin's time picker: the picked time goes to TimeSetHandler, "지금" answers the current time
 * (TimePickerClickListener) and cancel answers "cancel" (CancelClickListener).
 */
public class DatePickerHolder implements Runnable {
    public final DatePickerPlugin plugin;
    private final CallbackContext callbackContext;
    private final DateFields dateValues;
    private final Context context;
    private final int themeResId;

    public DatePickerHolder(final DatePickerPlugin plugin, final int themeResId, final CallbackContext callbackContext,
            final DateFields dateFields, final Context context) {
        this.plugin = plugin;
        this.themeResId = themeResId;
        this.callbackContext = callbackContext;
        this.dateValues = dateFields;
        this.context = context;
    }

    @Override
    public void run() {
        final TimeSetHandler handler = new TimeSetHandler(this.plugin, this.plugin, this.callbackContext,
                this.dateValues.calendar(), null);
        final TimePickerDialog dialog = new TimePickerDialog(this.context, this.themeResId, handler,
                this.dateValues.hour, this.dateValues.minutes, DateFormat.is24HourFormat(this.context));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "지금", new TimePickerClickListener(this, handler));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getString(android.R.string.cancel),
                new CancelClickListener(this.plugin, this.callbackContext));
        dialog.show();
        DatePickerPlugin.setTimePicker(this.plugin, find(dialog.getWindow().getDecorView()));
    }

    private static TimePicker find(final View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final TimePicker found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
