/*
 * Handles push-agent broadcasts by matching their action strings. A device-id broadcast is
 * acknowledged and its id stored under "DVCID". A message-info broadcast rebuilds an
 * INIPushMessage from the intent extras, adds the message text to its JSON data and shows a
 * notification that opens MainActivity with that JSON and the push id, then writes a trace line.
 * The remaining actions at most read a query parameter from the intent's data URI and log it.
 */
package com.garrara.oksavingbank.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garrara.oksavingbank.MainActivity;
import com.garrara.oksavingbank.push.support.XNotification;
import com.zalrira.pushagent.agent.NTPAgent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class INIPushAgentReceiver extends BroadcastReceiver {
    private static final String TAG = "INIPushAgentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.w(TAG, "onReceive(...) null intent!");
            return;
        }

        final String action = intent.getAction();
        if (action.equals("com.zalrira.pushagent.okbank.ACTION_SVC_DVCID")) {

            // The device id arrives as the dvcid query parameter of the intent's data URI.
            Uri uri = Uri.parse(intent.getDataString());

            String dvcid = uri.getQueryParameter("dvcid");

            // The agent is acknowledged, and the id is stored below, only for a non-empty id.
            if (dvcid != null && !dvcid.isEmpty()) { //정상 수신한 경우
                NTPAgent.INTENT.onReceiveComplete(context, "com.zalrira.pushagent.okbank.ACTION_SVC_DVCID");
            }

            //flow :: dvcid 를 shared 에 저장한다.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = pref.edit();
            // The earlier id is read before the new one is stored, so the two can be compared
            // afterwards.
            String old_dvcid = pref.getString("DVCID", "");
            // A missing or empty id leaves the stored DVCID unchanged, though commit still runs.
            if (dvcid != null && !dvcid.isEmpty()) {
                edit.putString("DVCID", dvcid);
            }
            edit.commit();

            if (old_dvcid.length() != 0 && !old_dvcid.equals(dvcid)) {
                //do nothing
            }

            Log.i("NTP", "dvcidReceived :: " + dvcid);
        } else if (action.equals("com.zalrira.pushagent.okbank.ACTION_SVC_MSG_INFO")) {

            try {
                INIPushMessage pushMsg = new INIPushMessage();
                pushMsg.mSubTime         = intent.getStringExtra("subtime");
                pushMsg.mReplyType       = intent.getIntExtra("replytype", 0);
                pushMsg.mPushId          = intent.getStringExtra("pushid");
                // msgid is a long extra, stored as text; if it is absent the value becomes "0".
                pushMsg.mMsgId           = String.valueOf(intent.getLongExtra("msgid", 0));
                pushMsg.mLegacyPort      = intent.getIntExtra("legacyport", 0);
                byte[] tmpLegacyIp   = intent.getByteArrayExtra("legacyip");
                byte[] tmpMsg        = intent.getByteArrayExtra("msg");
                byte[] tmpData       = intent.getByteArrayExtra("data");
                // The address, message and data extras come as byte arrays and are decoded as
                // UTF-8.
                pushMsg.mLegacyIp        = new String(tmpLegacyIp, "UTF-8");
                pushMsg.mMessage         = new String(tmpMsg, "UTF-8");
                pushMsg.mData            = new String(tmpData, "UTF-8");

                String data = pushMsg.mData;

                // The data must be a JSON object. Otherwise the JSONException is logged, and no
                // notification is shown and no trace is written.
                JSONObject jData = new JSONObject(data);

                // Puts the display text into the JSON under notiMsg, replacing any value already
                // stored under that key.
                jData.put("notiMsg", pushMsg.mMessage);

                Intent i = new Intent(context, MainActivity.class);
                // MainActivity receives the merged JSON as a string together with the push id.
                i.putExtra("pushData", jData.toString());
                i.putExtra("pushId", pushMsg.mPushId);

                Log.e(TAG, "PushData " + jData.toString());
                // The notification gets the raw data string, not the merged JSON, while its tap
                // intent carries the merged JSON.
                XNotification.generateNotification(context, pushMsg.mPushId, pushMsg.mMessage, pushMsg.mData, i);
                // The trace entry is the action name and the push id, separated by a tab.
                NTPAgent.TRACE.write(context, "ACTION_SVC_MSG_INFO" + "\t" + pushMsg.mPushId);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "ACTION_SVC_MSG_INFO encoding error", e);
            } catch (JSONException e) {
                Log.e(TAG, "ACTION_SVC_MSG_INFO invalid data", e);
            }
        } else if (action.equals("com.zalrira.pushagent.okbank.ACTION_SVC_READ_MSG")) {

            Uri uri = Uri.parse(intent.getDataString());

            String pushId = uri.getQueryParameter("pushid");
        } else if (action.equals("com.zalrira.pushagent.okbank.ACTION_SVC_READY")) {

            //flow :: 이미 연결이 되어 있는 상태...

        } else if (action.equals("com.zalrira.pushagent.okbank.ACTION_SVC_ERROR_PARAM")) {

            Uri uri = Uri.parse(intent.getDataString());

            // errorcode is null when the URI has no such parameter, and the log line then shows
            // null.
            String errorCode = uri.getQueryParameter("errorcode");

            Log.e(TAG, "ACTION_SVC_ERROR_PARAM " + errorCode);
        } else if (action.equals("com.zalrira.pushagent.okbank.ACTION_SVC_ERROR_RESULT")) {

            Uri uri = Uri.parse(intent.getDataString());

            String errorCode = uri.getQueryParameter("errorcode");

            Log.e(TAG, "ACTION_SVC_ERROR_RESULT " + errorCode);
        }
    }
}
