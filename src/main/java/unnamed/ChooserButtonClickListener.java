/*
 * Forwards every click on the view it is attached to straight to the chooser activity's RB method,
 * keeping no other state.
 */
package unnamed;

import android.view.View;

import com.synconset.MultiImageChooserActivity;

public class ChooserButtonClickListener implements View.OnClickListener {
    public final MultiImageChooserActivity activity;

    public ChooserButtonClickListener(MultiImageChooserActivity multiImageChooserActivity) {
        this.activity = multiImageChooserActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.RB();
    }
}
