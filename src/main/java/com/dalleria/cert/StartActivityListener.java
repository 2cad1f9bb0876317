package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class StartActivityListener implements View.OnClickListener {
    final CertTestActivity owner;

    StartActivityListener(CertTestActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner, PermissionActivity.class);
        owner.startActivity(intent);
    }
}
