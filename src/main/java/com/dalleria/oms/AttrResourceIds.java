/*
 * Holds fourteen public static int fields whose initial values fill the run 2130771969 to
 * 2130771982, each value used once; being non-final, they are read at runtime and any class can
 * overwrite them.
 */
package com.dalleria.oms;

public final class AttrResourceIds {
    public static int attrA = 2130771975;
    public static int attrB = 2130771976;
    public static int attrC = 2130771979;
    public static int attrE = 2130771972;
    public static int attrG = 2130771973;
    public static int attrJ = 2130771977;
    public static int attrO = 2130771978;
    public static int attrP = 2130771981;
    public static int attrS = 2130771969;
    public static int attrU = 2130771980;
    public static int attrV = 2130771970;
    public static int attrW = 2130771974;
    public static int attrX = 2130771971;
    public static int attrZ = 2130771982;

    private AttrResourceIds() {}
}
