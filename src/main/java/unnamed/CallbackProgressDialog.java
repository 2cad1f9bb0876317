package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/** SpinnerDialog's fixed spinner: back does not close it but tells the page, whose callback stays open. */
public class CallbackProgressDialog extends ProgressDialog {
    private final CallbackContext callbackContext;

    public CallbackProgressDialog(final Context context, final CallbackContext callbackContext) {
        super(context);
        this.callbackContext = callbackContext;
    }

    public static CallbackProgressDialog show(final Context context, final CharSequence title,
            final CharSequence message, final boolean indeterminate, final boolean cancelable,
            final OnCancelListener cancelListener, final CallbackContext callbackContext) {
        final CallbackProgressDialog dialog = new CallbackProgressDialog(context, callbackContext);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    @Override
    public void onBackPressed() {
        final PluginResult result = new PluginResult(PluginResult.Status.OK);
        result.setKeepCallback(true);
        this.callbackContext.sendPluginResult(result);
    }
}
