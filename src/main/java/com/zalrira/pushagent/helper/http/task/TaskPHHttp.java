package com.zalrira.pushagent.helper.http.task;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A request to the push server: the params (form-encoded, or the body when one is set) are POSTed to
 * the url, and the JSON object answered comes back to the listener as a map ("code" "-1" on failure).
 */
public abstract class TaskPHHttp implements Runnable {
    public interface OnResultListener {
        void onResult(HashMap<String, String> data);
    }

    protected final boolean success;
    protected final String url;
    protected final Context context;
    private HashMap<String, String> params = new HashMap<>();
    private String body;
    private OnResultListener listener;

    protected TaskPHHttp(boolean success, String url, Context context) {
        this.success = success;
        this.url = url;
        this.context = context;
    }

    public void clearData() {
        params = new HashMap<>();
        body = null;
        listener = null;
    }

    public void setupParams(HashMap<String, String> params) {
        this.params = params == null ? new HashMap<>() : params;
    }

    public void setupBody(String body) {
        this.body = body;
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        HashMap<String, String> result = new HashMap<>();
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write((body != null ? body : form.toString()).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.put(key, json.optString(key));
                }
            }
        } catch (Exception e) {
            result.put("code", "-1");
            result.put("desc", String.valueOf(e.getMessage()));
        }
        if (listener != null) listener.onResult(result);
    }
}
