/*
 * Reads the referrer passed on by ReferrerReceiver and extracts its cid. It sends a "Second"
 * screen view carrying that cid through the application's Google tracker, then opens MainActivity
 * with the referrer and closes itself.
 */
package com.garrara.oksavingbank;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SecondActivity extends AppCompatActivity {

    private Tracker mTracker;
    /**
     * Stays null when the referrer has no segment containing "cid=", and that null is then set on
     * the tracker.
     */
    private String dlkr_cid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String referrer = getIntent().getStringExtra("ga_referrer");
        Intent intent = new Intent(SecondActivity.this, MainActivity.class);
        if(referrer != null){
            // The last segment containing "cid=" wins.
            for(int i=0; i<referrer.split("&").length; i++){
                if(referrer.split("&")[i].contains("cid="))
                    dlkr_cid = referrer.split("&")[i].split("cid=", -1)[1];
            }
            App application = (App) getApplication();
            mTracker = application.getGoogleTracker();
            // Tracking is skipped when the application supplies no tracker, but navigation still
            // proceeds.
            if (mTracker != null) {
                mTracker.set("&cid", dlkr_cid);
                mTracker.setScreenName("Second");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            intent.putExtra("ga_referrer", referrer);
        }
        startActivity(intent);
        // finish removes this activity, so going back from MainActivity does not return here.
        finish();
    }

}
