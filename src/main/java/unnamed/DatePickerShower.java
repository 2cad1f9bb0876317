/*
 * Runnable that builds a date picker dialog from its stored plugin, theme, callback, context and
 * date fields, then shows it. It creates a DateSetListener and seeds the dialog with the year,
 * month and day read from DateFields. DatePickerPlugin then configures the dialog through Hb or
 * Yb, depending on the platform level, before the dialog is shown.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;

import com.plugin.datepicker.DatePickerPlugin;

import org.apache.cordova.CallbackContext;

public class DatePickerShower
implements Runnable {
    public final CallbackContext callbackContext;
    public final Context context;
    public final DateFields dateValues;
    public final DatePickerPlugin plugin;
    public final DatePickerPlugin secondaryPlugin;
    public final int themeResId;

    @Override
    public void run() {
        DateSetListener dateSetListener = new DateSetListener(this.plugin, this.secondaryPlugin, this.themeResId, this.callbackContext, this.dateValues, null);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.context, this.themeResId, dateSetListener, DateFields.getYear(this.dateValues), DateFields.getMonth(this.dateValues), DateFields.getDay(this.dateValues));
        // API level 11 and above take the Hb path, which also receives the DateSetListener. Older
        // levels call Yb without it.
        if (Build.VERSION.SDK_INT >= 11) {
            DatePickerPlugin.Hb(this.plugin, datePickerDialog, dateSetListener, this.callbackContext, this.context, this.dateValues);
        } else {
            DatePickerPlugin.Yb(this.plugin, datePickerDialog, this.callbackContext, this.context, this.dateValues);
        }
        // Showing comes last so that the dialog already carries whatever Hb or Yb set on it when
        // it appears.
        datePickerDialog.show();
    }

    public DatePickerShower(DatePickerPlugin datePickerPlugin, DatePickerPlugin plugin2, int themeResId, CallbackContext callbackContext, DateFields dateFields, Context context) {
        this.plugin = datePickerPlugin;
        this.secondaryPlugin = plugin2;
        this.themeResId = themeResId;
        this.callbackContext = callbackContext;
        this.dateValues = dateFields;
        this.context = context;
    }
}
