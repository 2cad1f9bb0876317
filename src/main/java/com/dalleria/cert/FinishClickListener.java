package com.dalleria.cert;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final MainMenuActivity owner;

    @Override
    public void onClick(View v) {
        owner.finish();
    }

    FinishClickListener(MainMenuActivity activity) {
        owner = activity;
    }
}
