// Stand-in for Coocon's kr.co.coocon.sasapi.common.SASEnvironment (not served): the scraping engine's settings, a
// plain map of named values (null for a value never set).
package kr.co.coocon.sasapi.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SASEnvironment {
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    private SASEnvironment() {
    }

    public static String getString(String name) {
        return values.get(name);
    }

    public static void setString(String name, String value) {
        values.put(name, value);
    }
}
