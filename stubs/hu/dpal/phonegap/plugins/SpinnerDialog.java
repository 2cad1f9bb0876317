// Stand-in for the third-party Cordova plugin hu.dpal.phonegap.plugins.SpinnerDialog (not served): the outer class of
// its pieces in unnamed (ProgressDialogRunnable, SpinnerMessageUpdater), with the stack of open spinners (m) they use.
// Its actions: "show" [title, message, fixed] opens a spinner (ProgressDialogRunnable; the page's callback is answered
// when the user cancels it, or presses back on a fixed one); "update" [message, progress] changes the top spinner
// (SpinnerMessageUpdater); "hide" closes every spinner and answers.
package hu.dpal.phonegap.plugins;

import android.app.ProgressDialog;

import java.util.ArrayDeque;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

import unnamed.ProgressDialogRunnable;
import unnamed.SpinnerMessageUpdater;

public class SpinnerDialog extends CordovaPlugin {
    public final ArrayDeque<ProgressDialog> m = new ArrayDeque<>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Runnable job;
        if ("show".equals(action)) {
            job = new ProgressDialogRunnable(this, args.optBoolean(2), callbackContext, cordova,
                    args.isNull(0) ? null : args.optString(0), args.isNull(1) ? null : args.optString(1));
        } else if ("update".equals(action)) {
            job = new SpinnerMessageUpdater(this, args.optString(0), args.optDouble(1, 0));
        } else if ("hide".equals(action)) {
            job = () -> {
                while (!m.isEmpty()) m.pop().dismiss();
                callbackContext.success();
            };
        } else {
            return false;
        }
        cordova.getActivity().runOnUiThread(job);
        return true;
    }
}
