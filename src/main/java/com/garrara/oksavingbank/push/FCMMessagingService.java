/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is saved under "FCMToken"
 * in the default shared preferences, after which HybridData is called. The data map of each
 * incoming message is converted to JSON and passed on through INIPushAgentSender.sendToWakeup.
 */
package com.garrara.oksavingbank.push;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalrira.pushagent.agent.NTPAgent;

import java.util.Map;

import syvitec.selvolio.model.HybridData;

public class FCMMessagingService extends FirebaseMessagingService {
	private static final String TAG = "FCMMessagingService";

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		if(token != null) {
			SharedPreferences spFCMToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = spFCMToken.edit();
			edit.putString("FCMToken", token);
			// commit writes synchronously, so the token is stored before the log line and the
			// HybridData call that follow.
			edit.commit();

			Log.i("NTP", "onNewToken(" + token + ")");

			HybridData.INSTANCE.getDownloadSize();
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// 메세지 전달
		Map<String, String> data = remoteMessage.getData();
		// Only the message's data map is forwarded. Any notification part of the RemoteMessage is
		// not passed on.
		INIPushAgentSender.sendToWakeup(
				getApplicationContext(),
				null,
				null,
				NTPAgent.convertMap2Json(data)
		);
	}
}
