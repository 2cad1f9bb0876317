package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class OpenNextActivityListener implements View.OnClickListener {
    final MainMenuActivity owner;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner, VerifyActivity.class);
        owner.startActivity(intent);
    }

    OpenNextActivityListener(MainMenuActivity activity) {
        owner = activity;
    }
}
