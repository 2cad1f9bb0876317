/*
 * Dialog button listener that checks the plugin's KC value. When it is non-null, it passes that
 * value with the current hour of day and minute to onTimeSet, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.plugin.datepicker.DatePickerPlugin;

import java.util.Calendar;

public class TimePickerClickListener
implements DialogInterface.OnClickListener {
    public final DatePickerHolder pickerState;
    public final TimeSetHandler listener;

    public TimePickerClickListener(DatePickerHolder datePickerHolder, TimeSetHandler timeSetHandler) {
        this.pickerState = datePickerHolder;
        this.listener = timeSetHandler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (DatePickerPlugin.KC(this.pickerState.plugin) != null) {
            Calendar calendar = Calendar.getInstance();
            // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so a click at 14:05 reports 14
            // and 5.
            this.listener.onTimeSet(DatePickerPlugin.KC(this.pickerState.plugin), calendar.get(11), calendar.get(12));
        }
    }
}
