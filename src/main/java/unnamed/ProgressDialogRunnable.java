/*
 * Shows a spinner ProgressDialog for SpinnerDialog and records it with dialog.m.push, where
 * SpinnerMessageUpdater later finds it through m.peek. A non-cancelable request goes through
 * CallbackProgressDialog together with the Cordova callback. Otherwise a standard cancelable
 * ProgressDialog is shown with a SpinnerCancelListener built on this runnable. With neither title
 * nor message, the content becomes a bare ProgressBar.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import hu.dpal.phonegap.plugins.SpinnerDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;

public class ProgressDialogRunnable implements Runnable {
    public final SpinnerDialog dialog;
    public final boolean nonCancelable;
    public final CallbackContext callback;
    public final CordovaInterface cordova;
    public final String title;
    public final String message;

    /**
     * @param spinnerDialog
     * @param nonCancelable
     * @param callack
     * @param cordova
     * @param title
     * @param message
     */
    public ProgressDialogRunnable(final SpinnerDialog spinnerDialog,
            final boolean nonCancelable, final CallbackContext callack,
            final CordovaInterface cordova, final String title, final String message) {
        this.dialog = spinnerDialog;
        this.nonCancelable = nonCancelable;
        this.callback = callack;
        this.cordova = cordova;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        ProgressDialog pd;

        // Built on every run, but passed only to the cancelable branch.
        final DialogInterface.OnCancelListener listener = new SpinnerCancelListener(this);
        if (this.nonCancelable) {

            pd = CallbackProgressDialog.show(
                    this.cordova.getActivity(), this.title,
                    this.message, true, false, null, this.callback);

        } else {
            // The flags mean indeterminate and cancelable, so cancelling the dialog fires the
            // listener.
            pd = ProgressDialog.show(this.cordova.getActivity(),
                    this.title, this.message, true, true, listener);
        }

        // Calling setContentView after show replaces the whole layout with a lone spinner,
        // dropping the empty title and message area.
        if (this.title == null && this.message == null) {
            pd.setContentView(new ProgressBar(this.cordova.getActivity()));
        }

        this.dialog.m.push(pd);
    }
}
