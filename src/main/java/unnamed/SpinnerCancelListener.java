package unnamed;

import android.content.DialogInterface;

/** A cancelable spinner that the user cancelled: it leaves SpinnerDialog's stack and the page's callback is answered. */
public class SpinnerCancelListener implements DialogInterface.OnCancelListener {
    public final ProgressDialogRunnable runnable;

    public SpinnerCancelListener(final ProgressDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.runnable.dialog.m.remove(dialog);
        this.runnable.callback.success();
    }
}
