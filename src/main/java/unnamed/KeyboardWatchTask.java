package unnamed;

import android.app.Activity;
import android.view.View;

import io.ionic.keyboard.IonicKeyboard;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * IonicKeyboard's "init": puts a KeyboardHeightListener on the activity's window, which answers the callback as the
 * keyboard shows and hides; the callback is kept open.
 */
public class KeyboardWatchTask implements Runnable {
    public final IonicKeyboard plugin;
    public final CallbackContext callbackContext;

    public KeyboardWatchTask(final IonicKeyboard plugin, final CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    @Override
    public void run() {
        final Activity activity = this.plugin.cordova.getActivity();
        final View root = activity.findViewById(android.R.id.content).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardHeightListener(this, root, activity.getResources().getDisplayMetrics().density));
        final PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
        result.setKeepCallback(true);
        this.callbackContext.sendPluginResult(result);
    }
}
