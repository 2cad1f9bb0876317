/*
 * Implements a Cordova plugin that copies text to and pastes text from the Android system
 * clipboard, picking the branch by the action name. Every result goes back through the callback
 * context, and the boolean return tells Cordova whether the action was handled.
 */
package org.apache.cordova.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Clipboard extends CordovaPlugin {
    private static final String actionCopy = "copy";
    private static final String actionPaste = "paste";

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        ClipboardManager clipboard = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        if (action.equals(actionCopy)) {
            try {
                // getString(0) throws JSONException when the argument array is empty, so a copy
                // call without an argument lands in the catch below.
                String stringToCopy = data.getString(0);
                ClipData myClip = ClipData.newPlainText("Text", stringToCopy);
                clipboard.setPrimaryClip(myClip);
                callbackContext.success(stringToCopy);
                return true;
            } catch (JSONException e) {
                // After reporting the JSON error, control falls through to the final return false.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            }
        } else if (action.equals(actionPaste)) {
            final ClipDescription description = clipboard.getPrimaryClipDescription();
            // An empty clipboard has no description.
            if (description == null || !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // A clipboard holding no plain text gets NO_RESULT instead of an error, and the
                // action still counts as handled.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
                return true;
            }

            try {
                //Pass error up to callback if there's a problem
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                // getText is null when the first item carries no text, and that case is mapped to
                // an empty string so the success callback always receives a string.
                String pasteData = text != null ? text.toString() : null;
                if (pasteData == null) {
                    pasteData = "";
                }
                callbackContext.success(pasteData);
                return true;
            } catch (IndexOutOfBoundsException e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
            }
        }

        // Reached for any action other than copy or paste, and after either caught exception.
        return false;
    }
}
