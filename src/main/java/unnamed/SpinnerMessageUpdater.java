/*
 * Sets the message and progress on the dialog returned by dialog.m.peek, the one
 * ProgressDialogRunnable pushed, and does nothing when peek returns null.
 */
package unnamed;

import android.app.ProgressDialog;

import hu.dpal.phonegap.plugins.SpinnerDialog;

public class SpinnerMessageUpdater implements Runnable {

    public final SpinnerDialog dialog;
    public final String message;
    public final Double progress;

    /**
     * @param spinnerDialog
     * @param message
     */
    public SpinnerMessageUpdater(SpinnerDialog spinnerDialog,
            String message, Double progress) {
        this.dialog = spinnerDialog;
        this.message = message;
        this.progress = progress;
    }

    @Override
    public void run() {
        ProgressDialog pd = dialog.m.peek();
        if (pd != null) {
            pd.setMessage(message);
            // intValue truncates the boxed Double, so 42.9 becomes 42. A null progress would throw
            // when unboxed here.
            pd.setProgress(progress.intValue());
        }
    }
}
