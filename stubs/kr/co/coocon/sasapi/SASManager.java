// Stand-in for Coocon's scraping engine manager kr.co.coocon.sasapi.SASManager (not served; the engine logs in to
// public sites for the user and is not rebuilt): a plain stand-in. It keeps the objects and listeners it is given;
// run(id, input) reports 100 percent and completes, off the main thread, with an output that says the engine is not
// available: {"Job": the input's Job, "ErrorCode": "9999", "ErrorMessage": ...}.
package kr.co.coocon.sasapi;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SASManager {
    public interface SASRunCompletedListener {
        void onSASRunCompleted(int id, String output);
    }

    public interface SASRunStatusChangedListener {
        void onSASRunStatusChanged(int id, int percent);
    }

    private static SASManager instance;
    private static Context context;
    private static boolean debugMode;

    private final Map<String, Object> objects = new HashMap<>();
    private final List<SASRunCompletedListener> completed = new CopyOnWriteArrayList<>();
    private final List<SASRunStatusChangedListener> status = new CopyOnWriteArrayList<>();

    public static synchronized void initInstance() {
        if (instance == null) instance = new SASManager();
    }

    public static synchronized SASManager getInstance() {
        return instance;
    }

    public static void setContext(Context context) {
        SASManager.context = context;
    }

    public static void setDebugMode(boolean debugMode) {
        SASManager.debugMode = debugMode;
    }

    public void setObject(Object object, String name) {
        objects.put(name, object);
    }

    public void addSASRunCompletedListener(SASRunCompletedListener listener) {
        completed.add(listener);
    }

    public void addSASRunStatusChangedListener(SASRunStatusChangedListener listener) {
        status.add(listener);
    }

    public void run(int id, String input) {
        new Thread(() -> {
            String output;
            try {
                output = new JSONObject().put("Job", new JSONObject(input).optString("Job")).put("ErrorCode", "9999")
                        .put("ErrorMessage", "scraping engine not available").toString();
            } catch (JSONException e) {
                output = "{\"ErrorCode\":\"9999\",\"ErrorMessage\":\"input is not JSON\"}";
            }
            for (SASRunStatusChangedListener listener : status) listener.onSASRunStatusChanged(id, 100);
            for (SASRunCompletedListener listener : completed) listener.onSASRunCompleted(id, output);
        }).start();
    }
}
