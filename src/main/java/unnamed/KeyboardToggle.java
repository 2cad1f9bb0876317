/*
 * Runnable that toggles the soft keyboard through the input method service of the Cordova
 * activity, then reports success to the callback.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;

import io.ionic.keyboard.IonicKeyboard;

import org.apache.cordova.CallbackContext;

public class KeyboardToggle implements Runnable {
    public final CallbackContext callbackContext;
    public final IonicKeyboard keyboard;

    public KeyboardToggle(IonicKeyboard ionicKeyboard, CallbackContext callbackContext) {
        this.keyboard = ionicKeyboard;
        this.callbackContext = callbackContext;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.keyboard.cordova.getActivity().getSystemService("input_method")).toggleSoftInput(0, 1);
        // Success is sent right after the toggle request, without waiting for the keyboard to
        // actually show or hide.
        this.callbackContext.success();
    }
}
