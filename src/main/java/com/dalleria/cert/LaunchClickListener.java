/*
 * Opens ResultActivity from the test screen on click, passing one string extra whose key and value
 * both come from helper lookups.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class LaunchClickListener implements View.OnClickListener {
    final CertTestActivity activity;

    LaunchClickListener(CertTestActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {

        Intent i = new Intent(activity, ResultActivity.class);
        i.putExtra(IntentKeys.key(""), com.dalleria.crypto.Extras.value(""));
        activity.startActivity(i);
    }
}
