// Stand-in for the gms analytics Tracker (not served): a plain stand-in that keeps the values set on it and sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> values = new HashMap<>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public String getScreenName() {
        return get("&cd");
    }

    public void setTitle(String title) {
        set("&dt", title);
    }

    public String getTitle() {
        return get("&dt");
    }

    public void setLocation(String location) {
        set("&dl", location);
    }

    public void setPage(String page) {
        set("&dp", page);
    }

    // Analytics is not sent from here.
    public void send(Map<String, String> hit) {
    }
}
