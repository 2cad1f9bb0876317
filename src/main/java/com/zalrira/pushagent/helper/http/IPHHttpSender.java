package com.zalrira.pushagent.helper.http;

import com.zalrira.pushagent.helper.http.task.TaskPHHttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the push server requests one after another, off the calling thread.
 */
public final class IPHHttpSender {
    private static final IPHHttpSender INSTANCE = new IPHHttpSender();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private IPHHttpSender() {
    }

    public static IPHHttpSender getInstance() {
        return INSTANCE;
    }

    public void sendTask(TaskPHHttp task) {
        executor.execute(task);
    }
}
