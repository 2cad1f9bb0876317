package com.dalleria.cert;

import android.view.View;

/** Starts the first ICRP step: asking the relay for a number. */
final class ImportStartClickListener implements View.OnClickListener {
    final IcrpActivity activity;

    ImportStartClickListener(IcrpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.import1Start();
    }
}
