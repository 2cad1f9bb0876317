/*
 * Dialog button listener that cancels the dialog whose button was pressed, whichever button that
 * is. It keeps the MultiImageChooserActivity passed at construction.
 */
package unnamed;

import android.content.DialogInterface;

import com.synconset.MultiImageChooserActivity;

public class DialogCancelListener implements DialogInterface.OnClickListener {

    public final MultiImageChooserActivity activity;
    /**
     * @param aMultiImageChooserActivity
     */
    public DialogCancelListener(final MultiImageChooserActivity aMultiImageChooserActivity) {
        this.activity = aMultiImageChooserActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // cancel, unlike dismiss, also fires any OnCancelListener set on the dialog.
        dialog.cancel();
    }
}
