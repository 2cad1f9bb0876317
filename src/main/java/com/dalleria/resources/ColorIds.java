/*
 * Integer ids for four colours, consecutive from 2130771968 (0x7F010000) to 2130771971.
 */
package com.dalleria.resources;

public final class ColorIds {
    public static final int black = 2130771968;
    public static final int text = 2130771969;
    public static final int user1 = 2130771970;
    public static final int write = 2130771971;
}
