/*
 * Handles the positive button of a DatePickerDialog by reading the date its picker currently shows
 * and passing year, month and day to a supplied OnDateSetListener. The OK button and a direct
 * date-set therefore share one path for handling the result.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.plugin.datepicker.DatePickerPlugin;

public class DatePickerOkListener implements DialogInterface.OnClickListener {

    public final DatePickerDialog.OnDateSetListener listener;

    public final DatePickerDialog dialog;

    public final DatePickerPlugin plugin;

    /**
     * @param dpDialog
     * @param onDateSetListener
     */
    public DatePickerOkListener(final DatePickerPlugin plugin,
            final DatePickerDialog dpDialog,
            final DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.plugin = plugin;

        this.dialog = dpDialog;

        this.listener = onDateSetListener;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        final DatePicker datePicker = dialog.getDatePicker();
        // Clearing focus commits any value still being typed into a picker field, so the getters
        // below read the edited date. Month stays zero-based, as DatePicker reports it.
        datePicker.clearFocus();
        this.listener
                .onDateSet(datePicker, datePicker.getYear(),
                        datePicker.getMonth(), datePicker.getDayOfMonth());
    }

}
