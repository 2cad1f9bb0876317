// Stand-in for Google Analytics' com.google.android.gms.analytics.CampaignTrackingReceiver (not
// served): analytics is not rebuilt, so the referrer broadcast is only accepted.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
