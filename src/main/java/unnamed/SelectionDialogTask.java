package unnamed;

import org.apache.cordova.CallbackContext;

/**
 * A selection list's call from the page, whose callback ItemClickListener answers with the chosen item (from 1) and
 * ListCancelListener with the cancel (one past the last item). Nothing in the first commit opens such a list.
 */
public class SelectionDialogTask {
    public final CallbackContext callbackContext;

    public SelectionDialogTask(final CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }
}
