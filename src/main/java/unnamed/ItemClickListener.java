/*
 * Reports the tapped item of a selection dialog as a one-based index through SelectionDialogTask's
 * callbackContext. Item 0 yields 1 and item 2 yields 3.
 */
package unnamed;

import android.content.DialogInterface;

import org.apache.cordova.PluginResult;

public class ItemClickListener implements DialogInterface.OnClickListener {

    public final SelectionDialogTask plugin;

    public ItemClickListener(final SelectionDialogTask plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // No keep-callback flag is set, so this is the callback's final result.
        this.plugin.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, which + 1));
    }
}
