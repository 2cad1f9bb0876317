/*
 * Holds one writable static int, themeV, initialized to 2131820545.
 */
package com.dalleria.oms;

public final class ThemeResourceIds {
    public static int themeV = 2131820545;

    private ThemeResourceIds() {}
}
