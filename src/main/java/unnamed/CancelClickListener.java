/*
 * Reports a cancelled picker dialog. When the cancel button is clicked, it calls
 * DatePickerPlugin.rd with the plugin and true, then fails the stored Cordova callback with the
 * string "cancel".
 */
package unnamed;

import android.content.DialogInterface;

import com.plugin.datepicker.DatePickerPlugin;

import org.apache.cordova.CallbackContext;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final DatePickerPlugin plugin;

    public final CallbackContext callback;

    public CancelClickListener(final DatePickerPlugin plugin,
            final CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        DatePickerPlugin.rd(this.plugin, true);
        // The which argument is ignored, so every button wired to this listener counts as cancel.
        this.callback.error("cancel");
    }
}
