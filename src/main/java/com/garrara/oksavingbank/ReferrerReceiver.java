/*
 * Handles a referrer broadcast. It forwards the broadcast to the analytics campaign receiver and
 * pulls a cid value out of the referrer string. It stores that value in the "setting" preferences,
 * then starts an activity by the action android.intent.action.second with the raw referrer
 * attached.
 */
package com.garrara.oksavingbank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CampaignTrackingReceiver CampaignReceiver = new CampaignTrackingReceiver();
        CampaignReceiver.onReceive(context, intent);

        String referrer  = intent.getStringExtra("referrer");
        String dlkr_cid = "";
        if(referrer != null){
            // A later segment containing "cid=" overwrites an earlier match.
            for(int i=0; i<referrer.split("&").length; i++){
                if(referrer.split("&")[i].contains("cid=")){
                    // Splitting with limit -1 keeps empty trailing text, so "utm=x&cid=abc" yields
                    // "abc" and a segment ending in "cid=" yields "".
                    dlkr_cid = referrer.split("&")[i].split("cid=", -1)[1];
                }
            }
        }
        //cid 저장하기
        SharedPreferences pref = context.getSharedPreferences("setting", 0);
        SharedPreferences.Editor editor = pref.edit();
        // An empty string is stored when the referrer is missing or has no cid segment; commit
        // writes synchronously before the activity starts.
        editor.putString("dlkr_cid", dlkr_cid);
        editor.commit();

        final Intent secondActivityIntent = new Intent("android.intent.action.second");
        // NEW_TASK is needed because a receiver's context is not an activity.
        secondActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        secondActivityIntent.putExtra("ga_referrer", referrer); //데이터 포함하여 값을 보내야하는경우 추가
        context.startActivity(secondActivityIntent);
        return;
    }
}
