package com.zalrira.pushagent.helper.http.task;

import android.content.Context;

/**
 * The device-info search request (INIPushAgentSender.requestDvcInfoSearch).
 */
public class TaskGetDvcInfoSearch extends TaskPHHttp {
    public TaskGetDvcInfoSearch(boolean success, String url, Context context) {
        super(success, url, context);
    }
}
