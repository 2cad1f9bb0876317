// Stand-in for the Kochava SDK's com.kochava.base.Tracker (not served; an analytics service, not rebuilt): a plain
// stand-in. An event gathers its name and custom values; sendEvent accepts it and sends nothing.
package com.kochava.base;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private Tracker() {
    }

    public static void sendEvent(Event event) {
    }

    public static final class Event {
        private String name;
        private final Map<String, String> custom = new HashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }
    }
}
