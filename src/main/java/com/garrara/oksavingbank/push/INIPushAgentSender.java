/*
 * Builds intents for the push agent's receivers and broadcasts them inside the app's own package,
 * one action each for pause, resume, wakeup, start, read-message and data initialisation. Start,
 * wakeup and initialise attach the fixed appId and uriHost extras, and add channel and server
 * extras only when they are non-null. The read-message methods put their values into a URL-encoded
 * data URI instead of extras. One method instead sends a device-info search over HTTP through the
 * shared IPHHttpSender, with the result going to the caller's listener or a default one.
 */
package com.garrara.oksavingbank.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zalrira.pushagent.agent.NTPAgent;
import com.zalrira.pushagent.helper.http.IPHHttpSender;
import com.zalrira.pushagent.helper.http.task.TaskGetDvcInfoSearch;
import com.zalrira.pushagent.helper.http.task.TaskPHHttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * <p><span style="white-space:nowrap;font-weight:bold;">규격.</span></p>
 * <ol>
 * <li>PushAgent의 제어 및 서비스 등록을 위한 Broadcast를 발송한다.</li>
 * <li>이전 방식의 PushAgent를 제어하기 위한 Broadcast는 Deprecated처리하였음</li>
 * </ol>
 */
public class INIPushAgentSender {

    /**
     * Write a message to the log
     */
    private static final String TAG = INIPushAgentSender.class.getSimpleName();

    /**
     * PushAgent에 전달하는 APPID 문자열이다.
     */
    public static final String AGENT_APP_ID = "0001";

    /**
     * PushAgent에 PAUSE Broadcast를 발송한다.
     *
     * @param context 해당 어플리케이션의 Context객체
     */
    public static void sendToPause(Context context) {
        Intent intent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_PAUSE");
        // Limits delivery to receivers in the calling app's own package, so other apps do not
        // receive this broadcast.
        intent.setPackage(context.getPackageName());
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the package even while it is in
        // the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * PushAgent에 RESUME Broadcast를 발송한다.
     * @param context 해당 어플리케이션의 Context객체
     */
    public static void sendToResume(Context context) {
        // Same delivery setup as the pause broadcast; only the action string differs.
        Intent intent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_RESUME");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * PushAgent에 WAKEUP Broadcast를 발송한다. null인 파라미터는 넣지 않는다.
     *
     * @param context 해당 어플리케이션의 Context객체
     * @param serverIp 서버 주소
     * @param channelId 채널 ID
     * @param remoteData 수신한 원격 데이터
     */
    public static void sendToWakeup(Context context, String serverIp, String channelId, String remoteData) {
        Log.e(TAG, "sendToWakeup()");
        // Passes a fixed label to NTPAgent.TRACE.write before the intent is built, so the trace is
        // written even if sending later fails.
        NTPAgent.TRACE.write(context, "FCM WAKEUP");
        Intent intent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_WAKEUP");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // appId and uriHost always go out with the same fixed values, matching what sendToStart
        // attaches.
        intent.putExtra("appId", AGENT_APP_ID);
        intent.putExtra("uriHost", "zalrira_uri_okbank");

        // Each optional extra is added only when non-null, so receivers see a missing key rather
        // than a null value; for example sendToWakeup(ctx, null, "c1", null) sends only appId,
        // uriHost and channelId.
        if (serverIp != null) {
            intent.putExtra("serverIp", serverIp);
        }

        if (channelId != null) {
            intent.putExtra("channelId", channelId);
        }

        if (remoteData != null) {
            intent.putExtra("remoteData", remoteData);
        }

        context.sendBroadcast(intent);
    }


    ///////단말기 최초 등록 시작 ////////////

    /**
     * PushAgent에 START Broadcast를 발송한다. null인 파라미터는 넣지 않는다.
     *
     * @param context 해당 어플리케이션의 Context객체
     * @param serverIp 서버 주소
     * @param strVal 채널 ID
     */
    public static void sendToStart(Context context, String serverIp, String strVal) {

        // START
        Intent intent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_START");
        // Same package restriction and stopped-package flag as the other agent broadcasts.
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("appId", AGENT_APP_ID);
        intent.putExtra("uriHost", "zalrira_uri_okbank");


        // strVal goes out under the "channelId" key; null leaves that key out.
        if (strVal != null) {
            intent.putExtra("channelId", strVal);
        }

        if (serverIp != null) {
            intent.putExtra("serverIp", serverIp);
        }

        // Walks the extras just before sending; it does not change the intent.
        printInent(intent);
        context.sendBroadcast(intent);
    }

    /**
     * A null intent or null extras skips straight out, and any exception raised while reading the
     * extras is caught here, so it never reaches sendToStart.
     */
    public static void printInent(Intent intent) {
        try {
            if(intent != null) {
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    bundle.keySet();
                    for (String key : bundle.keySet()) {
                    }
                }
            }
        }catch (Exception ex) {}

    }


    /**
     * Fallback listener that requestDvcInfoSearch uses when the caller passes null; it reads
     * "code" and "desc" from a non-empty result map and does nothing more.
     */
    private static final TaskPHHttp.OnResultListener defaultOnResultListener = new TaskPHHttp.OnResultListener() {

        @Override
        public void onResult(HashMap<String, String> data) {
            // A null or empty result map is ignored.
            if (data != null && !data.isEmpty()) {
                String code = data.get("code");
                String desc = data.get("desc");
            }
        }
    };

    /**
     * Private constructor: the class is used only through its static members.
     */
    private INIPushAgentSender() {
    }

    /**
     * 단말기의 MSIN만 조회하며 등록 요청은 발송하지 않는다.
     *
     * @param context
     * @param bForce
     * @param onResult
     */
    public static void requestDvcInfoRegistration(Context context, boolean bForce, TaskPHHttp.OnResultListener onResult) {
        // A null context returns without doing anything.
        if (context == null)
            return;

        // Only reads the MSIN through NTPAgent.DEVICE; unlike requestDvcInfoSearch, no HTTP task
        // is sent from here.
        NTPAgent.DEVICE.getMSIN(context);
    }

    /**
     * 단말기 정보 조회 요청을 PushAgent 서버로 발송한다.
     * 리스너가 null이면 기본 리스너로 결과를 받는다.
     *
     * @param context
     * @param onResult
     */
    public static void requestDvcInfoSearch(Context context, final TaskPHHttp.OnResultListener onResult) {
        // A null context returns before any task is created or sent.
        if (context == null)
            return;

        // The MSIN is sent to the server as the custIdntfNo parameter.
        String custIdntfNo = NTPAgent.DEVICE.getMSIN(context);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custIdntfNo", custIdntfNo);
        params.put("appId", AGENT_APP_ID);


        boolean success = false;

        // The server address is read from the agent's preferences on every call, so a changed
        // address applies to the next request.
        String tempUrl = NTPAgent.PREFERENCES.getPushServerAddress(context);

        // A null listener is replaced with the default one, so the task always has a listener set.
        TaskPHHttp.OnResultListener listener = onResult;
        if (listener == null)
            listener = defaultOnResultListener;

        // The task is built with success set to false, the stored server address and the context.
        TaskGetDvcInfoSearch task = new TaskGetDvcInfoSearch(success, tempUrl, context);

        String body = null;

        // The task is fully set up (cleared, then params, a null body and the listener) before it
        // is handed to the sender.
        task.clearData();
        task.setupParams(params);
        task.setupBody(body);
        task.setListener(listener);

        // Hands the task to the IPHHttpSender singleton; the result reaches the caller only
        // through the listener, and this method returns nothing.
        IPHHttpSender.getInstance().sendTask(task);

    }

    /**
     * 공지 메시지의 읽음 처리 Broadcast를 PushAgent에 발송한다.
     *
     * @param context
     * @param pname
     * @param publicMsg
     */
    public static void sendToReadMsg(Context context, String pname, String publicMsg) {

        // UTF-8 is a charset every Java platform must support, so the UnsupportedEncodingException
        // catch is not expected to run; if it did, nothing would be broadcast.
        try {
            // Builds a 14-digit local timestamp: four-digit year, then month, day, 24-hour hour,
            // minute and second.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String readtime = dateFormat.format(date);

            // Each value is URL-encoded as UTF-8 so it cannot break the query string; URLEncoder
            // turns a space into "+" and "&" into "%26".
            pname = URLEncoder.encode(pname, "UTF-8");
            String hname = "zalrira_uri_okbank";
            hname = URLEncoder.encode(hname, "UTF-8");
            String pushid = URLEncoder.encode(publicMsg, "UTF-8");

            // The values travel in the intent's data URI, not in extras: the encoded hname is the
            // URI host, and pname, hname and pushid form the query.
            Intent intent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_READ_MSG",
                    Uri.parse("zalrira_okbank" + "://" + hname + "?" + "pname=" + pname + "&hname=" + hname + "&pushid=" + pushid));

            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Overload for a received message: it broadcasts only for an unread message whose reply type
     * is 2 or 3, and it also sends the device id, read time and legacy address.
     */
    public static void sendToReadMsg(Context context, String pname, String deviceid, INIPushMessage pushData) {

        try {
            // A message already marked as read returns at once, so this method sends no second
            // read broadcast for it.
            if (pushData.mIsRead) {
                return;
            }
            // 회신 유형이 2, 3인 메시지만 읽음 처리한다
            if (pushData.mReplyType == 2 || pushData.mReplyType == 3) {
            } else {
                // Any other reply type, for example 0 or 1, ends here with no broadcast.
                return;
            }

            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String readtime = dateFormat.format(date);

            // pname, mPushId, deviceid and mLegacyIp must be non-null, because URLEncoder.encode
            // throws NullPointerException on null and the catch below handles only
            // UnsupportedEncodingException.
            pname = URLEncoder.encode(pname, "UTF-8");
            String hname = "zalrira_uri_okbank";
            hname = URLEncoder.encode(hname, "UTF-8");
            String pushid = URLEncoder.encode(pushData.mPushId, "UTF-8");
            deviceid = URLEncoder.encode(deviceid, "UTF-8");
            readtime = URLEncoder.encode(readtime, "UTF-8");
            String ipStr = URLEncoder.encode(pushData.mLegacyIp, "UTF-8");
            // The int port becomes its decimal string, for example 8080 gives "8080", which
            // encoding leaves as it is.
            String port = URLEncoder.encode(String.valueOf(pushData.mLegacyPort), "UTF-8");


            // The query has the same first three fields as the other overload, followed by
            // deviceid, readtime, legacyip and legacyport.
            Intent intent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_READ_MSG",
                    Uri.parse("zalrira_okbank" + "://" + hname + "?" + "pname=" + pname + "&hname=" + hname + "&pushid=" + pushid + "&deviceid="
                            + deviceid + "&readtime=" + readtime + "&legacyip=" + ipStr + "&legacyport=" + port));

            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } catch (UnsupportedEncodingException e) {
        }
    }


    /**
     * PushAgent에 changetype 2로 START Broadcast를 발송한다.
     *
     * @param context
     * @param strVal
     */
    @Deprecated
    public static void sendToStartDev(Context context, String strVal) {

        // START
        Intent intent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_START");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("appId", AGENT_APP_ID);
        intent.putExtra("uriHost", "zalrira_uri_okbank");

        // changetype 2 sets this START broadcast apart from sendToStartCom's 1; unlike
        // sendToStart, no serverIp extra is sent.
        intent.putExtra("changetype", 2);

        if (strVal != null) {
            intent.putExtra("channelId", strVal);
        }

        context.sendBroadcast(intent);
    }

    /**
     * PushAgent에 changetype 1로 START Broadcast를 발송한다.
     *
     * @param context
     * @param strVal
     */
    @Deprecated
    public static void sendToStartCom(Context context, String strVal) {

        // START
        Intent intent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_START");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("appId", AGENT_APP_ID);
        intent.putExtra("uriHost", "zalrira_uri_okbank");

        // changetype 1 is the only difference from sendToStartDev's broadcast.
        intent.putExtra("changetype", 1);

        if (strVal != null) {
            intent.putExtra("channelId", strVal);
        }

        context.sendBroadcast(intent);
    }

    /**
     * PushAgent에 데이터 초기화(INI_DATA) Broadcast를 발송한다.
     *
     * @param context
     * @param strVal
     */
    @Deprecated
    public static void sendToInitialize(Context context, String strVal) {
        // Sends the INI_DATA action with the same fixed appId and uriHost extras and an optional
        // channelId.
        Intent intent = new Intent("com.zalrira.pushagent.okbank.ACTION_AGENT_INI_DATA");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("appId", AGENT_APP_ID);
        intent.putExtra("uriHost", "zalrira_uri_okbank");

        if (strVal != null) {
            intent.putExtra("channelId", strVal);
        }

        context.sendBroadcast(intent);
    }

    //////// 단말기 등록 끝 /////////

}
