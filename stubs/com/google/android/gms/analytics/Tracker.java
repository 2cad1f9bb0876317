// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (not served): it keeps the
// hit parameters that the app sets and the hits it sends, and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> sent = new ArrayList<>();

    public void set(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }

    public void setScreenName(String name) {
        set("&cd", name);
    }

    public String getScreenName() {
        return get("&cd");
    }

    public void setLocation(String location) {
        set("&dl", location);
    }

    public void setTitle(String title) {
        set("&dt", title);
    }

    public String getTitle() {
        return get("&dt");
    }

    public void setPage(String page) {
        set("&dp", page);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        sent.add(all);
    }
}
