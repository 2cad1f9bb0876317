package com.zalrira.pushagent.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalrira.pushagent.core.AgentActionDispatcher;

/**
 * Hands the agent's broadcasts (the app's ACTION_AGENT_* requests, the agent's alarms and receipts, boot and
 * package replacement) to AgentActionDispatcher.
 */
public class NTPAgentReceiver extends BroadcastReceiver {
    private static final String AGENT = "com.zalrira.pushagent.okbank.";

    @Override
    public void onReceive(Context context, Intent intent) {
        AgentActionDispatcher dispatcher = AgentActionDispatcher.getInstance(context.getApplicationContext());
        switch (String.valueOf(intent.getAction())) {
            case AGENT + "ACTION_AGENT_START": dispatcher.onStart(intent); break;
            case AGENT + "ACTION_AGENT_PAUSE": dispatcher.onPause(); break;
            case AGENT + "ACTION_AGENT_RESUME": dispatcher.onResume(); break;
            case AGENT + "ACTION_AGENT_SCHEDULED": dispatcher.onScheduled(); break;
            case AGENT + "ACTION_AGENT_WAKEUP": dispatcher.onWakeup(intent); break;
            case AGENT + "ACTION_AGENT_INI_DATA": dispatcher.sendAgentInitData(); break;
            case AGENT + "ACTION_AGENT_ALARM": dispatcher.onAlarm(intent); break;
            case AGENT + "ACTION_AGENT_READ_MSG": dispatcher.onReadMsg(intent); break;
            case AGENT + "ACTION_AGENT_RECEIVE_MSG": dispatcher.onReceiveMsg(intent); break;
            case AGENT + "ACTION_AGENT_REGISTRATION": dispatcher.onRegistration(); break;
            case ConnectivityManager.CONNECTIVITY_ACTION: dispatcher.onConnectivityChange(); break;
            case Intent.ACTION_BOOT_COMPLETED: dispatcher.onBootCompleted(); break;
            case Intent.ACTION_MY_PACKAGE_REPLACED: dispatcher.onMyPackageReplaced(); break;
            default: break;
        }
    }
}
