package com.dalleria.cert;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    final MainMenuActivity owner;

    @Override
    public void onClick(View v) {
    }

    EmptyClickListener(MainMenuActivity activity) {
        owner = activity;
    }
}
