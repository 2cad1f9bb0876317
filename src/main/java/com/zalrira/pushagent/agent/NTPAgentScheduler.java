package com.zalrira.pushagent.agent;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.zalrira.pushagent.core.AgentActionDispatcher;
import com.zalrira.pushagent.core.AgentConfig;

/**
 * The agent's periodic job (API 26 and above, in place of the 1003 alarm): while the network is up, it starts the
 * agent as scheduled (AgentActionDispatcher.onScheduled) every AgentConfig's schedule reconnect time.
 */
public class NTPAgentScheduler extends JobService {
    private static final int JOB_ID = 1003;

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, NTPAgentScheduler.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(AgentConfig.TimeoutSettings.getScheduleReconnectTimeout(context))
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AgentActionDispatcher.getInstance(getApplicationContext()).onScheduled();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
