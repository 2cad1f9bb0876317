/*
 * When a selection dialog is cancelled, reports items.length + 1 through SelectionDialogTask's
 * callbackContext. ItemClickListener reports 1 to length, so one past the last item marks
 * cancellation: with three items, taps give 1 to 3 and cancel gives 4.
 */
package unnamed;

import android.content.DialogInterface;

import org.apache.cordova.PluginResult;

public class ListCancelListener implements DialogInterface.OnCancelListener {

    public final SelectionDialogTask plugin;
    public final String[] items;

    /**
     * @param plugin
     * @param items
     */
    public ListCancelListener(final SelectionDialogTask plugin, final String[] items) {
        this.plugin = plugin;
        this.items = items;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        final int len = this.items.length;

        this.plugin.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, len + 1));
    }
}
