// Stand-in for the third-party Cordova plugin io.ionic.keyboard.IonicKeyboard (not served): the outer class of its
// pieces in unnamed. Its actions: "show" toggles the soft keyboard (KeyboardToggle) and answers; "init" watches the
// window (KeyboardWatchTask, KeyboardHeightListener) and keeps answering "S<height in dp>" as the keyboard shows and
// "H" as it hides.
package io.ionic.keyboard;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

import unnamed.KeyboardToggle;
import unnamed.KeyboardWatchTask;

public class IonicKeyboard extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if ("show".equals(action)) {
            cordova.getActivity().runOnUiThread(new KeyboardToggle(this, callbackContext));
        } else if ("init".equals(action)) {
            cordova.getActivity().runOnUiThread(new KeyboardWatchTask(this, callbackContext));
        } else {
            return false;
        }
        return true;
    }
}
