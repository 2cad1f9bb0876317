package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The waiting dialog of the Samsung Pass screen: a spinning progress bar.
 */
public class SPassProgressbarDialog extends Dialog {

    public SPassProgressbarDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
    }
}
