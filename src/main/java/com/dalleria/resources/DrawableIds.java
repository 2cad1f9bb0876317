/*
 * Integer ids for seven drawables, running one apart from 2130837504 (0x7F020000) to 2130837510,
 * so each name maps to a distinct value.
 */
package com.dalleria.resources;

public final class DrawableIds {
    public static final int cert_icon = 2130837504;
    public static final int ic_launcher = 2130837505;
    public static final int icon = 2130837506;
    public static final int icon_expire = 2130837507;
    public static final int icon_expired = 2130837508;
    public static final int icon_normal = 2130837509;
    public static final int main = 2130837510;
}
